/*
 * A phone-number-plus-SMS-code login screen. Tapping the get-code button runs getPhoneVcode, which
 * starts a countdown thread through setVcodeBtnState and a request thread; the server reply comes
 * back as handler message 2 to getVcodeFinish. The login button runs smsLogin, whose worker thread
 * posts the encrypted code; the reply comes back as message 3 to smsPhongLoginFinish, which stores
 * the refresh token and login flags, calls the login callback and closes the screen. Worker
 * threads never touch views and report only through SendToHandler. The bGeting flag is shared by
 * the click handler, both worker kinds and the countdown, and onDestroy/onCreate carry the
 * countdown's end time across screens via the "vCodeLeftTime" preference.
 */
package com.solnomex.account;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnomex.utils.HttpProxy;
import com.solnomex.utils.MLSdkUtils;
import com.solnomex.utils.ResourceHelper;
import com.melredor.MLBaseActivity;
import com.melredor.NetMessageActivity;
import com.melredor.sdk.MLSDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SmsLogin extends MLBaseActivity{
	
	// 2: vcode response, 3: login response, 10: toast message, 20: countdown seconds
	Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
         // The handler is created with the activity on the main thread, so these cases are where
         // worker results may safely update views and show toasts.
         switch (msg.what) {
             case 2:
             	getVcodeFinish(msg.obj.toString());
             break;
             case 3:
             	smsPhongLoginFinish(msg.obj.toString());
             break;
             case 10:
            	 Toast.makeText(SmsLogin.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
            break;
             case 20:
             	// Countdown values travel as strings because SendToHandler only carries String
             	// objects, so they are parsed back to int here.
             	ShowBtnState(Integer.parseInt(msg.obj.toString()));
                 break;
            
         }
        }
    };
    /**
     * Callable from any thread; a fresh Message is built per call and its obj is always a String,
     * which is why every handler case uses toString().
     */
    final void SendToHandler(int what, String o){
    	Message msg = new Message();
    	msg.what = what;
    	msg.obj = o;
    	if (handler != null) {
			handler.sendMessage(msg);
		}
    }
    
    /**
     * The server's msg is toasted whether the result is 200 or not; a reply lacking result or msg
     * throws JSONException, is only printed, and shows no toast.
     */
    final void getVcodeFinish(String json) {
    	try {
			JSONObject jsonObject = new JSONObject(json);
			int result = jsonObject.getInt("result");
			// 倒计时在请求前已开始；失败时结束它
			if(result != 200){
				// The countdown loop checks bGeting each second, so it exits within about a second
				// and then posts 0, which restores the button label.
				bGeting = false;
			}
			String msg = jsonObject.getString("msg");
			SendToHandler(10, msg);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Only result 200 reaches the success path, which returns before the toast; any other code
     * calls onFailure with that code and then toasts the server msg. A missing data or
     * refreshToken field throws before the callback runs and before finish.
     */
    final void smsPhongLoginFinish(String json) {
     	try {
 			JSONObject jsonObject = new JSONObject(json);
 			int result = jsonObject.getInt("result");
 			if(result == 200){
 				JSONObject data = jsonObject.getJSONObject("data");
 				// getJSONObject returns the stored object, so this put also changes the object
 				// later handed to onSuccess, which therefore carries loginType "phone".
 				data.put("loginType", "phone");
 				
 				String refreshToken = data.getString("refreshToken");
 				
 				MLSDK.getInstance().setCache("MLRefreshToken", refreshToken);
 				// Each flag is committed synchronously in its own editor, so all three are on disk
 				// before the callback and finish run.
 				preferences.edit().putBoolean("bAutoLogin", true).commit();
 				preferences.edit().putBoolean("flag2",true).commit();
 				preferences.edit().putString("loginType", "phone").commit();
 				
 				if(MelreDor.getLoginCallback() != null){
					MelreDor.getLoginCallback().onSuccess(jsonObject.getJSONObject("data"));
				}
 				
 				finish();
 				return;
 			}else {
 				if(MelreDor.getLoginCallback() != null){
 					MelreDor.getLoginCallback().onFailure(result);
 				}
				
 			}
 			String msg = jsonObject.getString("msg");
 			SendToHandler(10, msg);
 			
 		} catch (JSONException e) {
 			e.printStackTrace();
 		}
 	}
	
	/**
	 * State of the terms checkbox; it starts false each time the screen is created, and toggles
	 * are written to preferences under "flag3".
	 */
	boolean flag3 = false;
	Button service_check;
	
	TextView btn_fw;
	TextView btn_pra;
	/**
	 * Read from "showServiceView" (default true); when false, neither the get-code nor the login
	 * button checks flag3.
	 */
	boolean openService;
	SharedPreferences preferences;
	private LinearLayout serviceLinearLayout;
	private TextView edt_sms_username;
	private TextView edt_sms_vcode;	
	Button btn_sms_getvcode;
	Button btn_sms_login_sure;
	Button btn_user_service;
	Button btn_sms_reg_phone;
	Button btn_sms_backto_login;
	
	
	/**
	 * One listener serves every bound view and dispatches by comparing view ids; the get-code and
	 * login branches do not return, but later branches cannot match their ids.
	 */
	private View.OnClickListener OCL = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//倒计时，状态
				if (v.getId() == btn_sms_getvcode.getId()) {
					// With the terms section shown, nothing is sent until the box is ticked.
					if(openService && !flag3){
						SendToHandler(10, "请先阅读并同意服务条款");
						return;
					}
					getPhoneVcode();				
				} 
				if(v.getId() == btn_sms_login_sure.getId()){
					if(openService && !flag3){
						SendToHandler(10, "请先阅读并同意服务条款");
						return;
					}
					if(MLSdkUtils.isFastClick()){
						return;
					}
					smsLogin();
				}
				if(v.getId() == btn_user_service.getId()){
					Intent intent = new Intent(SmsLogin.this, ServiceGame.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					SmsLogin.this.overridePendingTransition(0, 0);
				}
				if(v.getId() == btn_sms_reg_phone.getId()){
					Intent intent = new Intent(SmsLogin.this, AccountRegist.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					SmsLogin.this.finish();
					SmsLogin.this.overridePendingTransition(0, 0);
				}
				if(v.getId() == btn_sms_backto_login.getId()){
					
					// Clearing bAutoLogin before opening the account login screen keeps a later
					// start from logging in automatically with the phone session.
					preferences.edit().putBoolean("bAutoLogin", false).commit();
					Intent intent = new Intent(SmsLogin.this, Login.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					SmsLogin.this.finish();
					SmsLogin.this.overridePendingTransition(0, 0);
					return;
				}
				
				if (v.getId() == btn_fw.getId()) {  
					  Intent intent = new Intent(SmsLogin.this, NetMessageActivity.class);  
					  intent.putExtra("url", MLSDK.getInstance().getMainURL() + "/v3/uc/agreement?channelId=" + MLSDK.getInstance().getCurrChannel() + "&bar=0");
					  intent.putExtra("title", "服务协议");
					  startActivity(intent); 
					  SmsLogin.this.overridePendingTransition(0, 0);
					  return;
				}
				if (v.getId() == btn_pra.getId()) {  
					  Intent intent = new Intent(SmsLogin.this, NetMessageActivity.class);  
					  intent.putExtra("url", MLSDK.getInstance().getMainURL() + "/v3/uc/privacy?channelId=" + MLSDK.getInstance().getCurrChannel() + "&bar=0");
					  intent.putExtra("title", "隐私政策");
					  startActivity(intent); 
					  SmsLogin.this.overridePendingTransition(0, 0);
					  return;
				}
				//选择
				if(v.getId() == service_check.getId()){
					try {
						if (flag3) {
							service_check.setBackgroundResource(ResourceHelper.getIdentifier(SmsLogin.this,"R.drawable.sl_tt_check_1"));
							flag3 = false;
							preferences.edit().putBoolean("flag3", flag3).commit();
						} else {
							service_check.setBackgroundResource(ResourceHelper.getIdentifier(SmsLogin.this,"R.drawable.sl_tt_check_2"));
							flag3 = true;
							preferences.edit().putBoolean("flag3", flag3).commit();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
			}
		
	};
	
	/**
	 * Seconds left on the countdown; the countdown thread writes it and onDestroy reads it to save
	 * the end time.
	 */
	int leftTimes;
	/**
	 * True while a code request or countdown is active; it blocks new get-code requests and is
	 * cleared by the countdown's end, a failed reply, or a failed request.
	 */
	boolean bGeting;
	/**
	 * Example: seconds 45 puts the formatted ml_tt_left_times text with 45 on the button; 0
	 * restores the get-code label and clears bGeting.
	 */
	final void ShowBtnState(int seconds) {
		if (seconds > 0) {
			btn_sms_getvcode.setBackgroundResource(ResourceHelper.getIdentifier(this,"R.drawable.sl_btn_get_vercode1"));		
			btn_sms_getvcode.setTextColor(Color.rgb(255, 255, 255));
			btn_sms_getvcode.setText(String.format(getString(ResourceHelper.getIdentifier(this,"R.string.ml_tt_left_times")), seconds));
		} else {
			btn_sms_getvcode.setBackgroundResource(ResourceHelper.getIdentifier(this,"R.drawable.sl_btn_get_vercode"));			
			btn_sms_getvcode.setText(getString(ResourceHelper.getIdentifier(this,"R.string.ml_tt_get_vercode")));
			bGeting = false;
		}
	}
	
	private void bindEvent() {
		btn_sms_getvcode.setOnClickListener(OCL);
		btn_sms_login_sure.setOnClickListener(OCL);
		btn_user_service.setOnClickListener(OCL);
		btn_sms_reg_phone.setOnClickListener(OCL);
		btn_sms_backto_login.setOnClickListener(OCL);
		btn_fw.setOnClickListener(OCL);
		btn_pra.setOnClickListener(OCL);
		service_check.setOnClickListener(OCL);
	}
 	
 	/**
 	 * Must run after preferences is assigned, since it reads showServiceView, and before
 	 * bindEvent, which uses the fields set here.
 	 */
 	private void initData() {
 		edt_sms_username = (TextView)findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_sms_username"));
 		edt_sms_vcode = (TextView)findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_sms_vcode"));
		btn_sms_getvcode = (Button)findViewById(ResourceHelper.getIdentifier(this, "R.id.sms_btn_getVcode"));
		btn_sms_login_sure = (Button)findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_sms_submit"));
		btn_user_service = (Button)findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_user_service"));
		btn_sms_reg_phone = (Button)findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_sms_phong_login"));
		btn_sms_backto_login = (Button)findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_sms_backto_login"));
		
		// Any failure in this block is swallowed, leaving the remaining terms-section fields
		// unset.
		try {
			serviceLinearLayout = (LinearLayout) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_login_layout_service"));
			service_check = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_login_btn_sel_service"));
			btn_fw = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_login_btn_sel_service_fw"));
			btn_pra = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_login_btn_sel_service_pra"));
			openService = preferences.getBoolean("showServiceView", true);
			if(!openService){
				serviceLinearLayout.setVisibility(View.GONE);
			}else{
				serviceLinearLayout.setVisibility(View.VISIBLE);
				//服务条款样式
				service_check.setBackgroundResource(ResourceHelper.getIdentifier(SmsLogin.this,"R.drawable.sl_tt_check_1"));
				
			}
		} catch (Exception e) {
			
		}
	}

	/**
	 * Example: seconds 60 posts 60, 59 … 0 about a second apart, then one more 0; an early clear
	 * of bGeting stops the loop at its next check. A second call while bGeting is set returns at
	 * once, so only one countdown thread runs.
	 */
	private void setVcodeBtnState(final int seconds) {
		if (bGeting) {
			return;
		}
		bGeting = true;

		new Thread(new Runnable() {
			public void run() {
				leftTimes = seconds;

				bGeting = true;
				while (bGeting && leftTimes >= 0) {
					try {
						SendToHandler(20, String.valueOf(leftTimes));
						Thread.sleep(1000);
						leftTimes--;
					} catch (Exception e) {
					}
				}
				SendToHandler(20, "0");

				bGeting = false;
			}
		}).start();
	}

	/**
	 * Empty phone or code shows a toast and sends nothing. If encrypting the code throws, the
	 * thread ends with no toast; otherwise the raw reply goes to message 3, or a login-error toast
	 * is shown when the post fails.
	 */
	protected void smsLogin() {
		final String phone = edt_sms_username.getText().toString().trim();
		final String vcode = edt_sms_vcode.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this,"R.string.ml_tt_login_14")));
			return;
		}
		if (TextUtils.isEmpty(vcode)) {
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this,"R.string.ml_tt_login_11")));
			return;
		}
		
		Thread phoneLoginThread = new Thread() {
    		@Override
    		public void run() {
    			MLSDK.getInstance().setGameUserLabel(MLFunc.getUserLabel(SmsLogin.this));
				String url =  MLSDK.getInstance().getMainURL() + "/v3/uc/login";
				Map<String, String> params = new HashMap<String,String>();
				params.put("fsu", "android_sdk");
				params.put("loginName", phone);
				try {
					params.put("phoneCode", MLFunc.getEncrypt(vcode));
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				params.put("userLabel", MLSDK.getInstance().getGameUserLabel());
				Map<String, String> headers = new HashMap<String, String>();
				boolean ret = HttpProxy.sendPost(url, params, headers);
				if (ret){
					// getResult returns the body of the most recent successful post, so it is read
					// right after this thread's own sendPost.
					String result = HttpProxy.getResult();
					SendToHandler(3, result);
				} else {
					SendToHandler(10, "登录异常");
				}
    		}
    	};
    	phoneLoginThread.start();
	}     
 	
	/**
	 * The bGeting check rejects taps while a request or countdown is running. The countdown is
	 * started before the request thread, so bGeting is already set if a second tap arrives.
	 */
	protected void getPhoneVcode() {
		if(bGeting){
			return;
		}
		
		final String username = edt_sms_username.getText().toString().trim();
		if(TextUtils.isEmpty(username)){
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this,"R.string.ml_tt_login_12")));
			return;
		}else{
			Thread smsThread = new Thread(){
	    		@Override
	    		public void run() {
	    			MLSDK.getInstance().setGameUserLabel(MLFunc.getUserLabel(SmsLogin.this));
					String url = MLSDK.getInstance().getMainURL() + "/v3/uc/phoneloginvcode";
					Map<String, String> params = new HashMap<String,String>();
					params.put("fsu","android_sdk");
					params.put("phone", username);	
					params.put("userLabel", MLSDK.getInstance().getGameUserLabel());
					Map<String, String> headers = new HashMap<String, String>();
					boolean ret = HttpProxy.sendPost(url, params, headers);
					if (ret){
						String result = HttpProxy.getResult();
						SendToHandler(2, result);
					} else {
						SendToHandler(10, "请求异常");
						// A failed post clears bGeting, so the countdown ends and the button can
						// be tapped again.
						bGeting = false;
					}
	    		}
	    	};
			// 先锁住按钮，再发请求，连点不会重复发送
			setVcodeBtnState(60);
			smsThread.start();
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(ResourceHelper.getIdentifier(this,"R.layout.sl_tt_sms_login"));
    	preferences = getSharedPreferences("AccountInfo", MODE_PRIVATE);
    	initData();
		bindEvent();
		// Example: a saved end time 25,000 ms from now gives timeLeft 25000 and a 25-second
		// countdown; the default 0 gives a negative value, so no countdown starts.
		long timeLeft = preferences.getLong("vCodeLeftTime", 0) - System.currentTimeMillis();
		if (timeLeft > 0) {
			setVcodeBtnState((int) timeLeft / 1000);
		}
    }
    
    @Override 
    protected void onDestroy() {
    	super.onDestroy();
		// Saves an absolute end time, for example leftTimes 25 saves now plus 25,000 ms, so
		// onCreate can resume the countdown; otherwise 0 clears it.
		if (bGeting) {
			preferences.edit()
					.putLong("vCodeLeftTime",
							System.currentTimeMillis() + leftTimes * 1000)
					.commit();
		} else {
			preferences.edit().putLong("vCodeLeftTime", 0).commit();
		}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back is consumed and returns true without calling super, so it does not close the
    	// screen; every other key returns false, also without calling super.
    	return keyCode == KeyEvent.KEYCODE_BACK;
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// The terms section is hidden while paused and shown again in onResume, in both cases only
    	// when it is enabled.
    	if(serviceLinearLayout != null){
    		if(openService){
    			serviceLinearLayout.setVisibility(View.GONE);
    		}
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	if(serviceLinearLayout != null){
    		if(openService){
    			serviceLinearLayout.setVisibility(View.VISIBLE);
    		}
    	}
    }
}
