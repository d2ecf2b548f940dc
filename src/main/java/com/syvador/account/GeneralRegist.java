/*
 * Shows a quick-registration form that is prefilled with a random account name and six-digit
 * password, which the user may edit or regenerate. Tapping register checks the agreement tick
 * (when that row is shown), a fast-click guard and an emulator limit, then generalRegister posts
 * the RSA-encrypted password and a signed header set from a worker thread. All UI work goes
 * through the handler's numeric message codes, so the worker never touches views directly. A reply
 * with result 200 opens a dialog offering to save a picture of the form, and then Login is opened
 * with the reply and the credentials. flag3, openService, registerType and loadingDialog are the
 * state shared between the listeners, the worker and the handler.
 */
package com.syvador.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvador.utils.CustomDialog;
import com.syvador.utils.HttpProxy;
import com.syvador.utils.LoadingDialog;
import com.syvador.utils.ResourceHelper;
import com.syvador.utils.SLSdkUtils;
import com.lorrato.MLBaseActivity;
import com.lorrato.sdk.SLSDK;
import com.lorrato.sdk.utils.EmulatorUtils;
import com.lorrato.sdk.utils.RSAUtils;
import com.lorrato.sdk.utils.SLHttpUtils;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralRegist extends MLBaseActivity
{
	private EditText edt_general_name;
	private EditText edt_general_pw;
	/**
	 * The worker sets this to 1 just before it posts the server reply; registerFinish copies the
	 * typed credentials into the Login intent only when it is 1, and otherwise passes empty
	 * strings.
	 */
	int registerType;
	/**
	 * Holds the current progress dialog; code 11 dismisses any earlier one before it creates a new
	 * one, and code 12 and onDestroy close it.
	 */
	Dialog loadingDialog;
	Button mGeneralRegistBtn, mAutoCreateBtn;
	Button mBackBtn, toAccountRegistBtn;
	Activity GeneralRegistAct;
	private LinearLayout serviceLinearLayout;
	private Button service_game;
	private SharedPreferences preferences;
	/**
	 * Tracks whether the agreement box is ticked; service_check toggles it, and register requires
	 * it only while openService is true.
	 */
	boolean flag3;
	TextView btn_fw;
	TextView btn_pra;
	Button service_check;
	/**
	 * Comes from the AccountInfo preference showServiceView, which defaults to true, and controls
	 * both whether the agreement row is visible and whether flag3 is enforced.
	 */
	boolean openService;
	LinearLayout layoutRes;//获取要保存成图片的布局
	/**
	 * Filled from the SDK's current channel on the UI thread just before each request and sent as
	 * the channelId form field.
	 */
	String channleId = "";
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// The layout is resolved by name at run time; if that throws, the exception is only
			// printed and onCreate carries on.
			setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_tt_reg_general"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		GeneralRegistAct = this;
		preferences = getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
		// InitCtrls must run before BindEvent, the checkbox drawable and the autofill below,
		// because all of them use the views it looks up.
		InitCtrls();
		BindEvent();
		flag3 = false;//默认不选择用户协议
		openService = preferences.getBoolean("showServiceView", true);
		serviceLinearLayout.setVisibility(openService ? View.VISIBLE: View.GONE);
		
		// flag3 was set to false just above, so this always shows the unchecked drawable.
		if(flag3){
			service_check.setBackgroundResource(ResourceHelper.getIdentifier(GeneralRegist.this, "R.drawable.ml_tt_check_2"));
		}else{
			service_check.setBackgroundResource(ResourceHelper.getIdentifier(GeneralRegist.this, "R.drawable.ml_tt_check_1"));
		}
		autoCreateRegInfo();
	}
    
	private void BindEvent()
	{
		mGeneralRegistBtn.setOnClickListener(onClickListener);
		mAutoCreateBtn.setOnClickListener(onClickListener);
		mBackBtn.setOnClickListener(onClickListener);
		toAccountRegistBtn.setOnClickListener(onClickListener);
		service_game.setOnClickListener(onClickListener);
		btn_fw.setOnClickListener(onClickListener);
		btn_pra.setOnClickListener(onClickListener);
		service_check.setOnClickListener(onClickListener);
		
		mGeneralRegistBtn.setOnTouchListener(onTouchListener);
		mBackBtn.setOnTouchListener(onTouchListener);
		mAutoCreateBtn.setOnTouchListener(onTouchListener);
		toAccountRegistBtn.setOnTouchListener(onTouchListener);
	}

	private void InitCtrls()
	{
		layoutRes = (LinearLayout) this.findViewById(ResourceHelper.getIdentifier(this, "R.id.layout_general_reg"));
		mGeneralRegistBtn = (Button) this.findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_general_reg"));
		toAccountRegistBtn = (Button) this.findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_tosave_reg"));
		mAutoCreateBtn = (Button) this.findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_auto_create"));
		edt_general_name = (EditText) this.findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_general_name"));
		edt_general_pw = (EditText) this.findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_general_pw"));
		mBackBtn = (Button) this.findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_regtoback_login"));
		service_game = (Button) this.findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_user_service"));
		serviceLinearLayout = (LinearLayout) this.findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_general_layout_service"));
		service_check = (Button) this.findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_general_btn_sel_service"));
		btn_fw = (TextView) this.findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_general_btn_sel_service_fw"));
		btn_pra = (TextView) this.findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_general_btn_sel_service_pra"));
	}

	/**
	 * This is a field initializer, so the no-argument Handler binds to the thread that builds the
	 * activity, and each case below then runs on the UI thread.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Code 10 shows msg.obj as a short toast and is used for every validation and
				// error message.
				case 10:
					Toast.makeText(GeneralRegist.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				case 11:
					if (loadingDialog != null)
						loadingDialog.dismiss();
					// Skipping creation on a finishing activity avoids showing a window for a
					// screen that is closing.
					if (null == GeneralRegistAct || GeneralRegistAct.isFinishing())
						return;
					loadingDialog = LoadingDialog.createLoadingDialog(GeneralRegistAct, msg.obj.toString(), null, null);
					loadingDialog.show();
					break;
				case 12:
					if (loadingDialog != null && loadingDialog.isShowing())
					{
						loadingDialog.dismiss();
					}
					break;
				case 15:
					Log.d("Regist", msg.obj.toString());
					// Code 15 carries the raw response body, and registerFinish runs here because
					// it reads the edit texts and shows a dialog.
					registerFinish(msg.obj.toString());
					break;
			}
		}
	};

	/**
	 * Gives the worker thread and the listeners one path to the UI thread; strObj may be null only
	 * for codes that do not read msg.obj, such as 12.
	 */
	void SendToHandler(int iMsgId, String strObj)
	{
		Message msg = new Message();
		msg.what = iMsgId;
		msg.obj = strObj;
		if (handler != null)
		{
			handler.sendMessage(msg);
		}
	}

	void autoCreateRegInfo()
	{
		String letter = "ABCDEFGHJKLMNPQRSTUVWXYZ";
		int letterIndex = (int) (Math.random() * 24);
		String randomLetter = letter.charAt(letterIndex) + "";
		// The clock in tenths of a second, minus a fixed offset, is appended as digits, so names
		// generated a tenth of a second apart differ.
		Long timePart = (System.currentTimeMillis() / 100) - 14515776000L;
		randomLetter = randomLetter + Long.toString(timePart);
		// nextInt(899999) yields 0 to 899998, so the password lies between 100000 and 999998 and
		// always has six digits; for example, 42 gives "100042".
		int randomPassword = 100000 + new SecureRandom().nextInt(899999);
		edt_general_name.setText(randomLetter);
		edt_general_pw.setText(Integer.toString(randomPassword));
	}

	void generalRegister()
	{
		// 判断用户名和密码是否为空
		final String name = edt_general_name.getText().toString().trim();
		final String pwd = edt_general_pw.getText().toString().trim();
		// The checks run in order, so an empty name is reported and stops the method, and an empty
		// password is reported only when the name is filled.
		if (name == null || "".equals(name))
		{
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_2")));
		}
		else if (pwd == null || "".equals(pwd))
		{
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_8")));
		}
		else
		{
			channleId = Integer.toString( SLSDK.getInstance().getCurrChannel());
			new Thread(){
				public void run(){
					try
					{
						// Code 11 is posted from the worker so the dialog appears on the UI thread
						// while this thread blocks on the network call.
						SendToHandler(11, getString(ResourceHelper.getIdentifier(GeneralRegist.this, "R.string.ml_tt_login_9")));
						Map<String, String> params = new HashMap<String, String>();
						params.put("channelId", channleId);
						params.put("userName", name);
						// Only the password is RSA-encrypted, with the SDK's public key; the name
						// and channelId are sent as plain form values.
						String password = RSAUtils.encrypt(pwd, SLSDK.getInstance().getPublicKey(), "utf-8");
						params.put("password", password);
					
						// get签名
						Map<String, String> headerParams = SLHttpUtils.getHeaderParams();
						// Sign gets the body map, the header map and the app key once every body
						// field is in place, and its result is added to the headers as X-App-Sign.
						String sign = SLHttpUtils.Sign(params, headerParams, SLSDK.getInstance().getAppKey());
						headerParams.put("X-App-Sign", sign);
						
						// A false return from sendPost shows the generic ml_tt_login_10 message;
						// on success the reply body is read separately through
						// HttpProxy.getResult().
						if (!HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/Register", params,headerParams))
						{
							SendToHandler(10, getString(ResourceHelper.getIdentifier(GeneralRegist.this, "R.string.ml_tt_login_10")));
						}
						else
						{
							registerType = 1;
							SendToHandler(15, HttpProxy.getResult());
						}
						// Code 12 is posted on both the success and the failure path, and by the
						// catch below when an exception skips it, so the loading dialog closes.
						SendToHandler(12, null);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						SendToHandler(10, getString(ResourceHelper.getIdentifier(GeneralRegist.this, "R.string.ml_tt_login_10")));
						SendToHandler(12, null);
					}
				}
			}.start();
		}
	}

	void registerFinish(String strResult)
	{
		try
		{
			// The reply must be JSON with an int result field. 200 means success, any other value
			// shows the server's msg as a toast, and unparseable JSON is only printed, leaving the
			// user on this screen.
			final JSONObject json = new JSONObject(strResult);
			final int result = json.getInt("result");
			if (result == 200)
			{
				String username = "";
				String password = "";
				if (registerType == 1)
				{
					username = edt_general_name.getText().toString().trim();
					password = edt_general_pw.getText().toString().trim();
				}
				
				//保存当前图片
				saveCurrentImage(strResult,username,password);
				
			}
			else
			{
				SendToHandler(10, json.getString("msg"));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Every path ends the same way: either dialog button, or an exception while building the
	 * dialog, opens Login with regSucc, username and password extras and then finishes this
	 * screen.
	 */
	private void saveCurrentImage(final String strResult,final String username,final String password){
		try{
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
			customBuilder.setPositiveButton(new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					//保存图片
					Bitmap bit = SLSdkUtils.getViewBitmap(layoutRes);
					if(bit != null){
						SLSdkUtils.saveImageToGallery(GeneralRegist.this, bit);
					}
					
					// 转到login，同时把用户名和密码带回去
					Intent intent = new Intent(GeneralRegist.this, Login.class);
					intent.putExtra("regSucc", strResult);
					intent.putExtra("username", username);
					intent.putExtra("password", password);
					dialog.dismiss();
					startActivity(intent);
					finish();
					// Called after startActivity and finish so that neither transition is
					// animated.
					overridePendingTransition(0, 0);
				}
			}, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					
					// 转到login，同时把用户名和密码带回去
					Intent intent = new Intent(GeneralRegist.this, Login.class);
					intent.putExtra("regSucc", strResult);
					intent.putExtra("username", username);
					intent.putExtra("password", password);
					dialog.dismiss();
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				}
			});
			customBuilder.create().show();
		}catch(Exception e){
			// 转到login，同时把用户名和密码带回去
			Intent intent = new Intent(this, Login.class);
			intent.putExtra("regSucc", strResult);
			intent.putExtra("username", username);
			intent.putExtra("password", password);
			startActivity(intent);
			finish();
			overridePendingTransition(0, 0);
		}
		
	}

	/**
	 * Swaps the pressed and normal drawables; returning false leaves the event unconsumed, so
	 * onClickListener still receives the tap.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			
			if (v.getId() == mBackBtn.getId())
			{
				
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					v.setBackgroundResource(ResourceHelper.getIdentifier(GeneralRegist.this, "R.drawable.ml_tt_back_2"));
				}
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					v.setBackgroundResource(ResourceHelper.getIdentifier(GeneralRegist.this,"R.drawable.ml_tt_back_1"));
				}
			}
			else if (v.getId() == mGeneralRegistBtn.getId())
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					v.setBackgroundResource(ResourceHelper.getIdentifier(GeneralRegist.this, "R.drawable.ml_tt_reg_2"));
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					v.setBackgroundResource(ResourceHelper.getIdentifier(GeneralRegist.this, "R.drawable.ml_tt_reg_1"));
				}
			}
			else if (v.getId() == toAccountRegistBtn.getId())
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					v.setBackgroundResource(ResourceHelper.getIdentifier(GeneralRegist.this, "R.drawable.ml_tt_reg_change_2"));
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					v.setBackgroundResource(ResourceHelper.getIdentifier(GeneralRegist.this, "R.drawable.ml_tt_reg_change_1"));
				}
			}
			return false;
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			
			if (v.getId() == mGeneralRegistBtn.getId())
			{// 快速注册

				// The agreement check comes before the fast-click guard, so an unticked box shows
				// its toast on every tap.
				if (openService)
				{
					if (!flag3)
					{// 没有勾选就不能注册
						SendToHandler(10, getString(ResourceHelper.getIdentifier(GeneralRegist.this, "R.string.sl_login_service_noageree_server")));
						return;
					}
				}
				// Drops the tap when SLSdkUtils.isFastClick() reports true, so quick repeated taps
				// start no second request.
				if (SLSdkUtils.isFastClick())
				{
					return;
				}
				
				boolean emulatFlag = EmulatorUtils.isEmulator(GeneralRegist.this);
				String litmitRegister = SLSDK.getInstance().getCache("litmitRegister");
				// Registration is refused only when the cached litmitRegister value equals "true"
				// in any case and the device is detected as an emulator; any other cached value
				// lets it through.
				if ("true".equalsIgnoreCase(litmitRegister) && emulatFlag)
				{
					Toast.makeText(GeneralRegist.this, "该设备不支持快速注册，请选择使用安全注册或其他方式注册", Toast.LENGTH_LONG).show();
					return;
				}
				generalRegister();
			}
			else if (v.getId() == mBackBtn.getId())
			{// 转到login
				Intent intent = new Intent(GeneralRegist.this, Login.class);
				// FLAG_ACTIVITY_SINGLE_TOP reuses a Login already at the top of the stack instead
				// of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}
			else if (v.getId() == mAutoCreateBtn.getId())
			{// 随机生成用户名和密码
				autoCreateRegInfo();
			}
			else if (v.getId() == toAccountRegistBtn.getId())
			{// 转到 AccountRegist
				Intent intent = new Intent();
				intent.setClass(GeneralRegist.this, AccountRegist.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}
			else if (v.getId() == btn_fw.getId())
			{
				Intent intent = new Intent(GeneralRegist.this, ServiceGame.class);
				// The from extra tells ServiceGame which text to show, "service" here and
				// "privacy" below; this screen stays open under it.
				intent.putExtra("from", "service");
				GeneralRegist.this.startActivity(intent);
				overridePendingTransition(0, 0);
			}
			else if (v.getId() == btn_pra.getId())
			{
				Intent intent = new Intent(GeneralRegist.this, ServiceGame.class);
				intent.putExtra("from", "privacy");
				GeneralRegist.this.startActivity(intent);
				overridePendingTransition(0, 0);
			}
			else if (v.getId() == service_check.getId())
			{
				try
				{
					// The drawable and flag3 change together, so the picture always matches the
					// state that register checks.
					if (flag3)
					{
						service_check.setBackgroundResource(ResourceHelper.getIdentifier(GeneralRegist.this, "R.drawable.ml_tt_check_1"));
						flag3 = false;
					}
					else
					{
						service_check.setBackgroundResource(ResourceHelper.getIdentifier(GeneralRegist.this, "R.drawable.ml_tt_check_2"));
						flag3 = true;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
		}
	};

	private String urlEncode(String url, String enc)
	{
		try
		{
			// If the encoding name is unsupported, the exception is printed and the input is
			// returned unchanged.
			return java.net.URLEncoder.encode(url, enc);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return url; // 尝试失败,还是返回自身
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Dismissing here keeps a dialog from outliving its activity window, for example when the
		// screen closes while a request is running.
		if (loadingDialog != null && loadingDialog.isShowing())
		{
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A child result with code 15 is passed up unchanged, with the same data, and this screen
		// closes so the result reaches the caller.
		if(resultCode==15){
			setResult(15, data);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back presses are consumed and do nothing, so leaving this screen happens only through
		// its own buttons or a finished registration.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
