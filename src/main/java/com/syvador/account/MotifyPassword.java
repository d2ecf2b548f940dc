/*
 * Provides a change-password screen that takes a user name, the old password and the new one, and
 * rejects any field that is empty after trimming. It sends the two passwords RSA-encrypted in a
 * signed POST to /Passwd on a background thread. Every UI effect goes through SendToHandler and
 * message codes on the UI handler: 10 shows a toast, 11 replaces the loading dialog, 12 dismisses
 * it, and 17 or 18 parses the server reply. The back and find-password buttons leave the screen,
 * and onDestroy records a verification-code deadline in shared preferences.
 */
package com.syvador.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.syvador.utils.HttpProxy;
import com.syvador.utils.LoadingDialog;
import com.syvador.utils.ResourceHelper;
import com.syvador.utils.SLSdkUtils;
import com.lorrato.MLBaseActivity;
import com.lorrato.sdk.SLSDK;
import com.lorrato.sdk.utils.RSAUtils;
import com.lorrato.sdk.utils.SLHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <修改密码界面/>
 */
public class MotifyPassword extends MLBaseActivity {
	/**
	 * Opened in onCreate and read in onDestroy, so it is set for the activity's whole life.
	 */
	private SharedPreferences preferences;
	
	private boolean isGetting;

	private int leftTimes;
	
	Activity act;
	Dialog loadingDialog;
	
	private EditText mSetUsernameEdt; 
	private EditText mSetOldPwEdt;
	private EditText mSetNewPwEdt;

	Button mFindPwBtn;
	Button mBackBtn;
	Button mSetSubmitBtn;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before InitCtrls, because InitCtrls looks views up in it.
		setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_tt_pw_setting"));
		
		act = this;
		
		// InitCtrls must run before BindEvent, which dereferences the buttons it fills.
		InitCtrls();
		BindEvent();	
		
		preferences = getSharedPreferences("AccountInfo", MODE_PRIVATE);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With isGetting set, the stored value is an absolute time: leftTimes 30 gives now plus
		// 30000 ms; otherwise 0 is stored.
		if (isGetting) {
			preferences.edit().putLong("vCodeLeftTimePw", System.currentTimeMillis() + leftTimes * 1000).commit();
		} else {
			preferences.edit().putLong("vCodeLeftTimePw", 0).commit();
		}
	}
	
	//绑定事件
	private void BindEvent() {
		// All three buttons share one click listener and one touch listener, each of which
		// branches on the view id.
		mBackBtn.setOnClickListener(clickListener);
		mFindPwBtn.setOnClickListener(clickListener);
		mSetSubmitBtn.setOnClickListener(clickListener);
		mSetSubmitBtn.setOnTouchListener(touchListener);
		mFindPwBtn.setOnTouchListener(touchListener);
		mBackBtn.setOnTouchListener(touchListener);	
	}

	//初始化界面控件
	private void InitCtrls() {
		mFindPwBtn = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_to_findpw"));
		mBackBtn = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_backto_login"));
		mSetSubmitBtn = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_setting_submit"));

		mSetUsernameEdt = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_setting_username"));
		mSetOldPwEdt = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_setting_oldpw"));
		mSetNewPwEdt = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_setting_newpw"));
	}
	
	/**
	 * <Handler处理消息/>
	 * <Handler HandleMessage/>
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				Toast.makeText(MotifyPassword.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 11:
			{	
				// Any earlier dialog is closed first so only one is shown, and no new dialog is
				// opened for a finishing activity.
				if(loadingDialog != null)
					loadingDialog.dismiss();
				if (act != null && !act.isFinishing()) {
					loadingDialog = LoadingDialog.createLoadingDialog(MotifyPassword.this, msg.obj.toString(), null, null);
					loadingDialog.show();
				}
				break;
			}
			case 12:
			{
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			}
			case 17:
			case 18:
				SetPwFinish(msg.obj.toString());
				break;
			}
		}
	};
	
	/**
	 * <Handler发送消息/>
	 */
	final void SendToHandler(int id, String mesg) {
		// Callable from any thread; if the handler is null the message is simply dropped.
		Message msg = new Message();
		msg.what = id;
		msg.obj = mesg;
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * <点击事件/>
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Buttons are told apart by view id, so the three layout ids must differ.
			if (v.getId() == mBackBtn.getId()) {
				finish();
			}	
			else if (v.getId() == mFindPwBtn.getId()) {
				Intent intent = new Intent();
				intent.setClass(MotifyPassword.this, FindPassword.class);
				startActivity(intent);
				// The screen is finished after starting FindPassword, so back navigation does not
				// return here.
				finish();
				overridePendingTransition(0, 0);
			}
			else if (v.getId() == mSetSubmitBtn.getId()) {
				// Submissions are ignored when SLSdkUtils.isFastClick reports a repeat.
				if(SLSdkUtils.isFastClick()){return;}
				SubmitSetMotifyPassword();
			}	
		}
	};
	
	/**
	 * <触屏事件/>
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every branch returns false, so the click listener still receives the event after the
			// background swap.
			if (v.getId() == mBackBtn.getId()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(ResourceHelper.getIdentifier(MotifyPassword.this, "R.drawable.ml_tt_back_2"));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(ResourceHelper.getIdentifier(MotifyPassword.this, "R.drawable.ml_tt_back_1"));
				}
			}
			else if (v.getId() == mSetSubmitBtn.getId()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(ResourceHelper.getIdentifier(MotifyPassword.this, "R.drawable.ml_tt_reg_2"));
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(ResourceHelper.getIdentifier(MotifyPassword.this, "R.drawable.ml_tt_reg_1"));
				}
			}
			else if (v.getId() == mFindPwBtn.getId()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(ResourceHelper.getIdentifier(MotifyPassword.this, "R.drawable.ml_tt_reg_change_2"));
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(ResourceHelper.getIdentifier(MotifyPassword.this, "R.drawable.ml_tt_reg_change_1"));
				}
			}
			else {
				return false;
			}
			return false;
		}
	};
	
	/**
	 * <修改密码回调/>
	 */
	final void SetPwFinish(String result) {
		// A result of 200 shows the success string and closes the screen; any other result toasts
		// the server's msg, and unparsable text is only printed.
		try {
			JSONObject json = new JSONObject(result);
			if(json.getInt("result") == 200)
			{
				SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_20")));
				finish();
			}
			else
			{
				SendToHandler(10,json.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * <按键监听事件/>
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key is consumed, so only the screen's own buttons or a successful change close
		// it.
		case KeyEvent.KEYCODE_BACK:
		{	
			return true;
		}	
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * <提交设置修改密码/>
	 */
	final void SubmitSetMotifyPassword() {
		

		// Text is trimmed, so input made only of spaces fails the empty checks below.
		final String username = mSetUsernameEdt.getText().toString().trim();
		final String oldPassword = mSetOldPwEdt.getText().toString().trim();
		final String newPassword = mSetNewPwEdt.getText().toString().trim();
	
		
		if (username == null || "".equals(username)) {
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_14")));
			return;
		}
		
		if (oldPassword == null || "".equals(oldPassword)) {
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_15")));
			return;
		}
		
		if (newPassword == null || "".equals(newPassword)) {
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_16")));
			return;
		}
		
		new Thread()
		{
			@Override
			public void run()
			{
				Map<String, String> protocolParams = new HashMap<String, String>();
				protocolParams.put("channelId", Integer.toString(SLSDK.getInstance().getCurrChannel()));
				protocolParams.put("userName", username);
				// Only the two passwords are encrypted with the SDK public key as UTF-8; the user
				// name is sent as entered.
				protocolParams.put("password", RSAUtils.encrypt(oldPassword, SLSDK.getInstance().getPublicKey(), "utf-8"));
				protocolParams.put("npassword", RSAUtils.encrypt(newPassword, SLSDK.getInstance().getPublicKey(), "utf-8"));
				
				Map<String, String> headParams = SLHttpUtils.getHeaderParams();
				// Signed after all four body fields are set; adding a field later would leave it
				// outside the signature.
				headParams.put("X-App-Sign", SLHttpUtils.Sign(protocolParams, headParams, SLSDK.getInstance().getAppKey()));
				
				SendToHandler(11, getString(ResourceHelper.getIdentifier(MotifyPassword.this, "R.string.ml_tt_login_9")));
				
				boolean flag = HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/Passwd", protocolParams, headParams);
				
				Log.e("MANWEI", "flag:" + flag);
				
				if (flag) {
					// The raw reply goes to code 17, which SetPwFinish parses on the UI thread.
					SendToHandler(17, HttpProxy.getResult());
				} else {
					SendToHandler(10, getString(ResourceHelper.getIdentifier(MotifyPassword.this, "R.string.ml_tt_login_17")));
				}
				
				// Queued after the result message, so the dialog is dismissed only after the toast
				// or the reply has been handled.
				SendToHandler(12, null);					
			}
		}.start();
	}

}
