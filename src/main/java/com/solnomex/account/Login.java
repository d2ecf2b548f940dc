/*
 * Activity for account-and-password login: it restores saved credentials and checkbox states from
 * the "AccountInfo" preferences, wires the click listeners, and starts each login request on a
 * background thread. Results and UI work come back through SendToHandler to a LoginHandler on the
 * main thread, which calls LoginFinish to notify the MelreDor login callback, cache the refresh
 * token, store credentials according to the checkboxes and finish. flag1 decides whether
 * credentials are stored, flag2 whether bAutoLogin is set (unticking flag1 also clears flag2), and
 * flag3 is the terms tick that the login button needs when the terms block is on. It also offers
 * WeChat authorization when a weixin_AppId SDK param is present, and registers
 * FinishLoginActivityRecevier for RECEIVER_ACTION_FINISH_LOGIN.
 */
package com.solnomex.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnomex.utils.AESEncode;
import com.solnomex.utils.ResourceHelper;
import com.melredor.MLBaseActivity;
import com.melredor.sdk.MLSDK;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends MLBaseActivity{
	/**
	 * Message codes that LoginHandler switches on; LoginRequestThread posts SHOW before the
	 * request and DISS after it, with LOGIN_FINISH or MESSAGE_TOAST in between.
	 */
	final static int LOADING_MSG_SHOW = 11;
	final static int LOADING_MSG_DISS = 12;
	final static int LOGIN_FINISH = 13;
	final static int MESSAGE_TOAST = 10;
	
	/**
	 * From TIRAMISU on, the receiver for this action is registered as not exported, so only
	 * broadcasts from this app reach it.
	 */
	public static final String RECEIVER_ACTION_FINISH_LOGIN = "receiver_action_finish_login";
	private FinishLoginActivityRecevier mRecevier;
	
	EditText edt_username, edt_psw;
	Button btn_select1, btn_select2;

	/**
	 * Both flags default to true when nothing is saved, and each toggle writes them back to
	 * preferences at once.
	 */
	boolean flag1, flag2;
	SharedPreferences preferences;
	private boolean bAutoLogin;
	/**
	 * Hold the decrypted saved credentials at startup; LoginClickListener overwrites them with the
	 * trimmed field text before each login.
	 */
	String Login_password, Login_name;
	private Button btn_login, btn_forgetmm, btn_sms_login,btn_log_user_service;
	Button service_check;
	private TextView btn_fw,btn_pra;
	private Button btn_wx_login;
	private TextView btn_toregist;
	/**
	 * Created and replaced by LoginHandler; onDestroy dismisses it if it is still showing.
	 */
	Dialog loadingDialog;
	/**
	 * Read from "showServiceView" with a default of true; besides the terms block's visibility, it
	 * makes LoginClickListener require flag3.
	 */
	boolean openService;
	private LinearLayout serviceLinearLayout;
	
	/**
	 * Comes from the SDK params; when it is null or empty, the WeChat button is hidden and api
	 * stays null.
	 */
	static String APP_ID;
	
	Activity act;
	/**
	 * Created in a field initializer, so it binds to the main thread's Looper; background threads
	 * can then post UI work to it.
	 */
	Handler handler = new LoginHandler(this);

	static 
	{
		// Loads the native MLFunc library when the class is first used; a missing library makes
		// class initialization fail.
		System.loadLibrary("MLFunc");
	}
	
	/**
	 * Expects JSON such as {"result":200,"data":{...,"refreshToken":"..."}}. Any other result
	 * passes that code to the callback's onFailure and toasts the "msg" field. A JSONException
	 * stops processing at the failing key, is only printed, and leaves the screen open.
	 */
	void LoginFinish(String jsondata)
	{
		try 
		{
			JSONObject obj = new JSONObject(jsondata);
			int result = obj.getInt("result");
			if (result == 200)
			{
				// loginType goes into the "data" object, which is what the callback receives.
				obj.getJSONObject("data").put("loginType", "phone");
				if(MelreDor.getLoginCallback()!=null){
					MelreDor.getLoginCallback().onSuccess(obj.getJSONObject("data"));
				}
				
				JSONObject jsonObj = obj.getJSONObject("data");
				// The refresh token is cached whatever the checkboxes say.
				MLSDK.getInstance().setCache("MLRefreshToken",jsonObj.getString("refreshToken"));
				
				// Credentials are read again from the text fields, not from the request, so the
				// registration paths fill the fields before they call this method.
				if(flag1){
					String name=edt_username.getText().toString().trim();
					String psw=edt_psw.getText().toString().trim();
					
					preferences.edit().putString("username", aes(name)).commit();
				    preferences.edit().putString("password", aes(psw)).commit();
				    preferences.edit().putString("loginType", "phone").commit();
				    
				    // bAutoLogin is only recorded when credentials are also stored.
				    if(flag2){
				    	preferences.edit().putBoolean("bAutoLogin", true).commit();
						preferences.edit().putBoolean("flag2", true).commit();
				    }
				}else{
					// With flag1 off, only the password is blanked; the saved username stays.
					preferences.edit().putString("password", "").commit();
				}
				
				// Finishing happens only on a 200 result; on failure the screen stays open for
				// another try.
				Login.this.finish();
			}
			else
			{
				if(MelreDor.getLoginCallback()!=null){
					MelreDor.getLoginCallback().onFailure(result);
				}
				SendToHandler(MESSAGE_TOAST, obj.getString("msg"));
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Can be called from any thread; the message runs later on the handler's thread, in the order
	 * it was sent.
	 */
	final void SendToHandler(int what, String str)
	{
		Message message = new Message();
		message.what = what;
		message.obj = str;
		if (handler != null)
			handler.sendMessage(message);
	}
	
	/**
	 * Returns an empty string when encryption throws, so a failure is stored as "" and nothing is
	 * thrown to the caller.
	 */
	private String aes(String data) {

		try {
			return new AESEncode().encrypt(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * The reverse of aes; any exception yields "", so the fields then start blank.
	 */
	private String dec(String encryptStr) {
		
		String data = "";
		try {
			AESEncode ec = new AESEncode();
			data = ec.decrypt(encryptStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;

	}

	final void doLogin(String username, String password)
	{
		new LoginRequestThread(this,username, password).start();
	}

	/**
	 * Reads the launching intent, not the bundle. A "regSucc" extra holds a response in the
	 * LoginFinish format; the username and password extras fill the fields, then LoginFinish runs
	 * as if this screen had logged in.
	 */
	private void fromRegdata(Bundle bundle){
		// 如果是从注册页面过来的，要自动登录
		Intent intent = getIntent();
		String result=intent.getStringExtra("regSucc");
		if (result!=null)
		{
			String regSucc=intent.getStringExtra("regSucc");
			edt_username.setText(intent.getStringExtra("username"));
			edt_psw.setText(intent.getStringExtra("password"));
			LoginFinish(regSucc);
			// The toast is queued on the handler and shows after this method returns, even if
			// LoginFinish has already called finish.
			SendToHandler(MESSAGE_TOAST,this.getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_4")));
		}
	}
	private void initLocalData(){
		// All persisted login state lives in this private file, under the keys flag1, flag2,
		// flag3, bAutoLogin, username, password, loginType and showServiceView.
		preferences = getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);

		flag1 = preferences.getBoolean("flag1", true);
		flag2 = preferences.getBoolean("flag2", true);
		bAutoLogin = preferences.getBoolean("bAutoLogin", false);
		
		// Stored values are AES strings; a missing key reads as "" and dec returns it as plain
		// text or "".
		String enUser=preferences.getString("username","").trim();
		String enPswd=preferences.getString("password","").trim();
		
		Login_name=dec(enUser);
		Login_password=dec(enPswd);
		
		// The username is always restored; the password only when flag1 is set, below.
		edt_username.setText(Login_name);
		
		openService = preferences.getBoolean("showServiceView",true);
		// Null means the layout has no terms block, and its visibility is left alone.
		if (serviceLinearLayout == null){
			// 布局中没有服务条款控件
		}
		else if (!openService){
			serviceLinearLayout.setVisibility(View.GONE);
		}
		else{
			serviceLinearLayout.setVisibility(View.VISIBLE);
			// The terms checkbox starts with the unticked drawable, which matches flag3 starting
			// false.
			service_check.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.sl_tt_check_1"));
		}
		
		// check_2 shows a true flag and check_1 a false one, the same as in the toggle listeners.
		if(flag1){
			btn_select1.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.sl_tt_check_2"));
			edt_psw.setText(Login_password);
			if(flag2){
				btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.sl_tt_check_2"));
			}else{
				btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.sl_tt_check_1"));
			}
			
		}else{
			btn_select1.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.sl_tt_check_1"));
			btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.sl_tt_check_1"));
		}
	}
	private void initLoginView(){
		// Ids are resolved at runtime from name strings through ResourceHelper.
		edt_username=(EditText)findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_general_name"));
		edt_psw=(EditText)findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_psw"));
		
		btn_select1=(Button)findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_select1"));
		btn_select2=(Button)findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_select2"));
		
		// initLocalData runs after this method and sets both backgrounds again from the saved
		// flags.
		btn_select1.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_check_2"));
		btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_check_2"));
		
		btn_login=(Button)findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_login"));
		btn_toregist=(TextView)findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_toregist"));
		btn_forgetmm=(Button)findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_forgetmm"));
		btn_log_user_service=(Button)findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_log_user_service"));
		btn_sms_login = (Button)findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_phong_login"));
		btn_wx_login = (Button)findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_wx_login"));
		
		APP_ID = MLSDK.getInstance().getSDKParams().getString("weixin_AppId");
		if(APP_ID !=null && APP_ID.length()>0){
			btn_wx_login.setVisibility(View.VISIBLE);
			// api is created and registered only here, and toWXLogin is reachable only through the
			// button, which is visible only in this branch.
			api = WXAPIFactory.createWXAPI(this, APP_ID,true);
			api.registerApp(APP_ID);
		}else{
			btn_wx_login.setVisibility(View.GONE);
		}
		// Views for the terms block may be absent from the layout. They then stay null, and
		// initLocalData and onCreate skip them.
		try {
			serviceLinearLayout = (LinearLayout)findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_login_layout_service"));
			service_check = (Button)findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_login_btn_sel_service"));
			btn_fw = (TextView)findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_login_btn_sel_service_fw"));
			btn_pra = (TextView)findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_login_btn_sel_service_pra"));
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * 注册接收
	 */
	private void registerFinishReciver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(RECEIVER_ACTION_FINISH_LOGIN);
		// On TIRAMISU and later, the flagged overload marks the receiver not exported; older
		// releases use the two-argument form.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mRecevier, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mRecevier, filter);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 15 is handled. Its extras carry "regSucc", username and password, and
		// they are processed the same way as in fromRegdata.
		if(resultCode == 15 )
		{//  注册登入成功
			Bundle bundle = data.getExtras();
			String regSucc=bundle.getString("regSucc");
			edt_username.setText(bundle.getString("username"));
			edt_psw.setText(bundle.getString("password"));
			LoginFinish(regSucc);
			SendToHandler(MESSAGE_TOAST,this.getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_4")));
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		try {
			setContentView(ResourceHelper.getIdentifier(this, "R.layout.sl_tt_login"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// act lets LoginHandler check whether the activity is finishing before it shows the
		// dialog.
		act = this;
		// 初始化界面
		try {
			// Failures are printed and startup goes on with any unfound views left null;
			// initLocalData then fills these views.
			initLoginView();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 从本地变量中取值
		initLocalData();
		// 如果是从注册过来的，会携带关注的登录信息，自动进行登录
		fromRegdata(savedInstanceState);
		
		// -------  监听函数 --------
		
		btn_select1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Unticking flag1 also unticks flag2. Ticking flag1 again leaves flag2 off until
				// it is ticked on its own.
				if(flag1){
					// 未选中
					btn_select1.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.sl_tt_check_1"));
					flag1 = false;
					// 对应的保存到内存中，在App重启时会调用这里的值
					preferences.edit().putBoolean("flag1", false).commit();
					
					btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.sl_tt_check_1"));
					flag2 = false;
					// 对应的保存到内存中，在App重启时会调用这里的值
					preferences.edit().putBoolean("flag2", false).commit();
				}else{
					// 选中
					btn_select1.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.sl_tt_check_2"));
					flag1 = true;
					// 对应的保存到内存中，在App重启时会调用这里的值
					preferences.edit().putBoolean("flag1", true).commit();
				}
			}
		});
		
		btn_select2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// flag2 toggles even while flag1 is off; LoginFinish ignores it in that case.
				if(flag2){
					// 未选中
					btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.sl_tt_check_1"));
					flag2 = false;
					// 对应的保存到内存中，在App重启时会调用这里的值
					preferences.edit().putBoolean("flag2", false).commit();
				}else{
					// 选中
					btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.sl_tt_check_2"));
					flag2 = true;
					// 对应的保存到内存中，在App重启时会调用这里的值
					preferences.edit().putBoolean("flag2", true).commit();
				}
			}
		});
		// 登录事件
		btn_login.setOnClickListener(new LoginClickListener(this));

		// 跳转到注册界面
		btn_toregist.setOnClickListener(new RegisterClickListener(this));
		// 找回密码
		btn_forgetmm.setOnClickListener(new ForgetPasswordClickListener(this));
		// 服务页
		btn_log_user_service.setOnClickListener(new ServiceClickListener(this));
	
		//手机账号登陆
		btn_sms_login.setOnClickListener(new SmsLoginClickListener(this));
		
		//微信登录
		btn_wx_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toWXLogin();
			}
		});
		
		// service check
		if (service_check != null)
			service_check.setOnClickListener(new ServiceCheckClickListener(this));	
		if (btn_fw != null)
			btn_fw.setOnClickListener(new ServiceAgreementClickListener(this));
		
		if (btn_pra != null)
			btn_pra.setOnClickListener(new PrivacyClickListener(this));
		
		// The receiver exists before it is registered; onDestroy unregisters it only when it is
		// non-null.
		mRecevier = new FinishLoginActivityRecevier(this);
		registerFinishReciver();
	}

	@Override
	protected void onDestroy() 
	{
		Log.d("onDestroy", "onDestroy ......");
		if (mRecevier != null)
			unregisterReceiver(mRecevier);
		// 这里需要根据登录界面的dialog进行消除
		if(loadingDialog != null && loadingDialog.isShowing()){
			// A dialog still showing when the activity is destroyed is dismissed here, before
			// super.onDestroy.
			loadingDialog.dismiss();
		}
		
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// 屏蔽返回键
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Consuming the back key means the user cannot leave this screen with it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The terms block is hidden while paused and shown again in onResume, only when
		// openService is set.
		if (serviceLinearLayout!=null)
		{
			if (openService){
				serviceLinearLayout.setVisibility(View.GONE);
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (serviceLinearLayout!=null)
		{
			if (openService)
				serviceLinearLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Starts false on every creation; ServiceCheckClickListener toggles it.
	 */
	boolean flag3 = false;
	private IWXAPI api;
	
	public void toWXLogin(){
		 // Goes on only when MLSDK's isFastClick returns true.
		 if (!MLSDK.getInstance().isFastClick()) {
             return;
         }
		
		// Without WeChat installed, it shows a toast, opens a download page in a browser and sends
		// no request.
		if(!api.isWXAppInstalled()){
			Toast.makeText(this, "未安裝微信,請安裝后重試", Toast.LENGTH_SHORT).show();
			Uri uri = Uri.parse("http://weixin.qq.com/cgi-bin/readtemplate?uin=&stype=&promote=&fr=www.baidu.com&lang=zh_CN&ADTAG=&check=false&t=weixin_download_method&sys=android&loc=weixin,android,web,0");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			return; 
		}
		SendAuth.Req req = new SendAuth.Req();
		// The user-info scope is requested, and the state value is sent along with the
		// authorization request.
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk";
		api.sendReq(req);
		// The screen closes as soon as the request is sent, not when authorization completes.
		finish();
	}
	
}
