/*
 * Resets a forgotten password: the user requests a verification code for a name, then submits the
 * name, a new password and the code. Button handlers check input on the UI thread, and background
 * threads sign and post the requests. Results come back as numbered messages to one handler, which
 * drives the toasts, the loading dialog, the countdown and the JSON parsing. A successful reset
 * returns to Login. The code countdown is saved under its own preferences key, so it survives
 * leaving and reopening the screen.
 */
package com.solnomex.account;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solnomex.utils.HttpProxy;
import com.solnomex.utils.LoadingDialog;
import com.solnomex.utils.MLSdkUtils;
import com.solnomex.utils.ResourceHelper;
import com.melredor.MLBaseActivity;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.RSAUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class FindPassword extends MLBaseActivity {
	
	/**
	 * mBackBtn returns to Login and mMotifypw opens MotifyPassword; the other two buttons submit
	 * the reset and request a code.
	 */
	Button mBackBtn, mMotifypw, mRetSubmitBtn, mGetVcodeBtn;
	private EditText mRetUsernameEdt, mRetPasswordEdt, mRetVcodeEdt;
	Dialog  loadingDialog;
	/**
	 * True while a countdown runs; ShowBtnState clears it when the count reaches 0.
	 */
	boolean bGeting;
	int leftTimes;

	SharedPreferences preferences;

	private void BindEvent() {
		mBackBtn.setOnClickListener(OCL);
		mMotifypw.setOnClickListener(OCL);
		mRetSubmitBtn.setOnClickListener(OCL);
		mGetVcodeBtn.setOnClickListener(OCL);
	}

	/**
	 * Sends a code request with sysType UpdatePassword to the SendVerifyCode endpoint, and the
	 * reply arrives as code 16. It is refused while a countdown runs.
	 */
	final void GetVcode() {

		if (bGeting) return;

		final String username = mRetUsernameEdt.getText().toString().trim();

		if (username == null || "".equals(username)) {
			SendToHandler(10,
					getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_12")));
			return;
		}

		new Thread() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("channelId",
						Integer.toString(MLSDK.getInstance().getCurrChannel()));
				params.put("sendTo", username);
				params.put("sysType", "UpdatePassword");
				Map<String, String> headerParams = MLHttpUtils.getHeaderParams();
				String sign = MLHttpUtils.Sign(params, headerParams, MLSDK
						.getInstance().getAppKey());
				headerParams.put("X-App-Sign", sign);
				SendToHandler(11, getString(ResourceHelper.getIdentifier(
						FindPassword.this, "R.string.ml_tt_login_13")));
				boolean ret = HttpProxy.sendPost(HttpProxy.getLoginUrl()
						+ "/SendVerifyCode", params, headerParams);
				if (ret)
					SendToHandler(16, HttpProxy.getResult());
				else {
					SendToHandler(10, getString(ResourceHelper.getIdentifier(
							FindPassword.this, "R.string.ml_btn_t_cancel")));
					leftTimes =1;
				}
				SendToHandler(12, null);
			}
		}.start();
	}

	/**
	 * Starts a 60-second countdown only when result is 200; the server's msg is shown as a toast
	 * in both cases, and a JSON error is only logged.
	 */
	final void GetVcodeFinish(String result) {
		JSONObject	obj;
		try {
			obj = new JSONObject(result);
		if(obj.getInt("result")==200){
			setVcodeBtnState(60);
		}
		SendToHandler(10, obj.getString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	private void InitCtrls() {

		mBackBtn = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_backto_login"));
		mMotifypw = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_find_pw"));
		mRetSubmitBtn = (Button) findViewById(ResourceHelper.getIdentifier(this,
				"R.id.btn_retrieve_submit"));
		mGetVcodeBtn= (Button) findViewById(ResourceHelper.getIdentifier(this,
				"R.id.btn_getVcode"));
		mRetUsernameEdt = (EditText) findViewById(ResourceHelper.getIdentifier(this,
				"R.id.edt_retrieve_username"));
		mRetPasswordEdt = (EditText) findViewById(ResourceHelper.getIdentifier(this,
				"R.id.edt_retrieve_pw"));
		mRetVcodeEdt = (EditText) findViewById(ResourceHelper.getIdentifier(this,
				"R.id.edt_pw_vcode"));
	}

	/**
	 * Hands work to the main-thread handler. Codes: 10 toast, 11 loading dialog, 12 dismiss, 14
	 * tick, 15 reset reply, 16 code reply. obj is null only for code 12.
	 */
	final void SendToHandler(int what, String ret) {

		Message msg = new Message();
		msg.what = what;
		msg.obj = ret;
		if (handler != null)
			handler.sendMessage(msg);
	}

	/**
	 * On result 200, shows a fixed success toast, opens Login and finishes this screen; otherwise
	 * it shows the server's msg.
	 */
	final void SetPwFinish(String result) {
		JSONObject obj;
		try {
			obj = new JSONObject(result);
			if (obj.getInt("result") == 200) {
				SendToHandler(10, getString(ResourceHelper.getIdentifier(this,
						"R.string.ml_tt_login_20")));
				startActivity(new Intent(FindPassword.this, Login.class));
				finish();
			} else {
				SendToHandler(10, obj.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();

		}

	}

	/**
	 * Draws one countdown tick: a positive count shows the left-times text, and 0 restores the
	 * get-code button and clears bGeting.
	 */
	final void ShowBtnState(int leftTimes) {
		if (leftTimes > 0) {
			mGetVcodeBtn.setBackgroundResource(ResourceHelper.getIdentifier(
					this, "R.drawable.sl_btn_get_vercode1"));
			mGetVcodeBtn.setTextColor(Color.rgb(255, 255, 255));
			mGetVcodeBtn.setText(String.format(getString(ResourceHelper.getIdentifier(this,
					"R.string.ml_tt_left_times")), leftTimes));
		} else {
			mGetVcodeBtn.setBackgroundResource(ResourceHelper.getIdentifier(
					this, "R.drawable.sl_btn_get_vercode"));
			mGetVcodeBtn.setText(getString(ResourceHelper.getIdentifier(this,
					"R.string.ml_tt_get_vercode")));
			bGeting = false;
		}
	}

	/**
	 * Checks the name, new password and code in that order, shows a toast for the first empty one,
	 * then posts to FindPassword on a background thread. The reply arrives as code 15.
	 */
	final void SubmitRetPassword() {

		final String username = mRetUsernameEdt.getText().toString().trim();
		final String password = mRetPasswordEdt.getText().toString().trim();
		final String vcode = mRetVcodeEdt.getText().toString().trim();

		if (username == null || "".equals(username)) {
			SendToHandler(10,
					getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_14")));
			return;
		}
		if (password == null || "".equals(password)) {
			SendToHandler(10,
					getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_15")));
			return;
		}
		if (vcode == null || "".equals(vcode)) {
			SendToHandler(10,
					getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_16")));
			return;
		}

		new Thread() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("channelId",
						Integer.toString(MLSDK.getInstance().getCurrChannel()));
				params.put("userName", username);
				// The key here is passWord; the value is RSA-encrypted with the SDK public key.
				params.put(
						"passWord",
						RSAUtils.encrypt(password, MLSDK.getInstance().getPublicKey(), "utf-8"));
				params.put("vcode", vcode);

				Map<String, String> headerParams = MLHttpUtils.getHeaderParams();
				// The signature covers params and headers as they stand, so every parameter must
				// be added before it is computed.
				String sign = MLHttpUtils.Sign(params, headerParams, MLSDK
						.getInstance().getAppKey());
				headerParams.put("X-App-Sign", sign);

				// The dialog is shown before the blocking post, and code 12 always follows to
				// dismiss it.
				SendToHandler(11, getString(ResourceHelper.getIdentifier(
						FindPassword.this, "R.string.ml_tt_login_17")));
				boolean ret = HttpProxy.sendPost(HttpProxy.getLoginUrl()
						+ "/FindPassword", params, headerParams);
				if (ret)
					SendToHandler(15, HttpProxy.getResult());
				else
					SendToHandler(10, getString(ResourceHelper.getIdentifier(
							FindPassword.this, "R.string.ml_btn_t_cancel")));
				SendToHandler(12, null);
			}
		}.start();
	}

	
	private View.OnClickListener OCL = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == mBackBtn.getId()) {
				// Clears bAutoLogin before returning to Login. SINGLE_TOP reuses Login if it is
				// already on top, and overridePendingTransition(0, 0) after finish suppresses the
				// transition animation.
				preferences.edit().putBoolean("bAutoLogin", false).commit();
				Intent intent = new Intent(FindPassword.this, Login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			} else if (v.getId() == mMotifypw.getId()) {
				Intent intent = new Intent();
				intent.setClass(FindPassword.this, MotifyPassword.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			} else if (v.getId() == mRetSubmitBtn.getId()) {
				// Only the submit button is throttled; the code button is limited by bGeting.
				if (MLSdkUtils.isFastClick()) {
					return;
				}				
				SubmitRetPassword();
			} else if (v.getId() == mGetVcodeBtn.getId()) {
				GetVcode();
			}
		}
	};

	/**
	 * Created with the activity, so every case runs on the main thread; all cases except 12 read
	 * obj.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 16:
				Log.d("Regist", msg.obj.toString());
				GetVcodeFinish(msg.obj.toString());
				break;
			case 10:
				Toast.makeText(FindPassword.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 11:
				// Any earlier dialog is dismissed before it is replaced, so only one stays
				// referenced and shown.
				if(loadingDialog != null){
					loadingDialog.dismiss();
				}
				loadingDialog = LoadingDialog.createLoadingDialog(FindPassword.this, msg.obj.toString(), null, null);
				loadingDialog.show();
				break;
			case 12:
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				break;
			case 14:
				ShowBtnState(Integer.parseInt(msg.obj.toString()));
				break;
			case 15:
				Log.d("Regist", msg.obj.toString());
				SetPwFinish(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	private void setVcodeBtnState(final int times){
		if(bGeting) return;
		// Set here before the thread starts, so a second call that arrives before the thread runs
		// returns at once. For 60, the ticks show 59 down to 0.
		bGeting = true;
		new Thread(){
			public void run() {
				leftTimes = times;
				bGeting = true;
				while (leftTimes > 0) {
					leftTimes--;
					SendToHandler(14,
							Integer.toString(leftTimes));
					SystemClock.sleep(1000);
				}
			}
		}.start();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(ResourceHelper.getIdentifier(this, "R.layout.sl_tt_pw_retrieve"));

		InitCtrls();

		BindEvent();
		
		// Assigned after BindEvent; the listeners read it only when a click arrives, which happens
		// after onCreate returns.
		preferences = getSharedPreferences("AccountInfo", MODE_PRIVATE);
		
		// The stored value is a millisecond deadline. Requiring at least 1000 ms means 800 ms left
		// starts nothing, while 2,300 ms resumes the countdown at 2 seconds.
		long leftTime = preferences.getLong("vCodeLeftTimePw", 0) - System.currentTimeMillis();
		if(leftTime>=1000){
			setVcodeBtnState((int)leftTime/1000);
		}

	}

	/**
	 * Saves the deadline as the current time plus leftTimes × 1000 ms, or 0 when idle, under
	 * vCodeLeftTimePw, a key separate from the bind screen's countdown.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// 保存验证码剩余时间
		if (bGeting)
			preferences.edit().putLong("vCodeLeftTimePw", 
					System.currentTimeMillis() + (leftTimes * 1000))
					.commit();
		else
			preferences.edit().putLong("vCodeLeftTimePw", 0)
			.commit();
	}

	/**
	 * Consumes the back key; the screen is left through its own back button, which opens Login.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}
	
	 /**
	  * Only calls the superclass; the countdown is restored from preferences instead of the
	  * Bundle.
	  */
	 @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
