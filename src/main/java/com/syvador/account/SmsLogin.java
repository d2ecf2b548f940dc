/*
 * Activity that logs a user in with a phone number and an SMS verification code. Every tap goes
 * through one click listener, and each network request runs on its own thread. Results come back
 * as messages with a numeric code to a Handler, which updates the views and parses the JSON
 * replies on the main thread. A countdown of about 60 seconds, held in leftTimes and bGeting,
 * blocks repeated code requests, and onDestroy saves it as an absolute deadline in the
 * "AccountInfo" preferences. On a successful login the token and login flags are stored,
 * MelreDor's login callback is told, and the screen closes.
 */
package com.syvador.account;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.content.Intent;

import com.syvador.utils.SLSdkUtils;
import com.syvador.utils.ResourceHelper;
import com.lorrato.MLBaseActivity;
import com.syvador.utils.HttpProxy;
import com.lorrato.sdk.SLSDK;
import com.lorrato.sdk.utils.SLHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SmsLogin extends MLBaseActivity  {

	/**
	 * Background threads use this to reach the UI; msgID selects the branch in handler and msg
	 * travels as the message object. If handler is null the message is dropped.
	 */
	final void SendToHandler(int msgID, String msg) {
		Message message = new Message();
		message.what = msgID;
		message.obj = msg;
		if (handler != null)
		handler.sendMessage(message);
	}
	
	/**
	 * Called with each countdown value. A positive value shows the remaining seconds on the code
	 * button. A value of 0 restores the normal button and clears bGeting, which is what lets a new
	 * code request through.
	 */
	final void ShowBtnState(int lefttime) {
		if (lefttime > 0) {
			btn_sms_getvcode.setBackgroundResource(ResourceHelper.getIdentifier(SmsLogin.this, "R.drawable.ml_tt_yzm_2"));
			btn_sms_getvcode.setTextColor(Color.rgb(255, 255, 255));
			btn_sms_getvcode.setText(String.format(getString(ResourceHelper.getIdentifier(SmsLogin.this, "R.string.ml_tt_left_times")), lefttime));
		}
		else {
			btn_sms_getvcode.setBackgroundResource(ResourceHelper.getIdentifier(SmsLogin.this, "R.drawable.ml_tt_yzm_1"));
			btn_sms_getvcode.setText(getString(ResourceHelper.getIdentifier(SmsLogin.this, "R.string.ml_tt_get_vercode")));
			bGeting = false;
		}
	}
	
	/**
	 * Every branch compares the clicked view's id against one field, so each of those fields must
	 * be non-null by the time a click arrives.
	 */
	private View.OnClickListener OCL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == btn_sms_getvcode.getId()) {

				// When the terms panel is shown, both the code request and the login stay blocked
				// until the service checkbox has set flag3; a toast explains why.
				if (openService && !flag3) {
					SendToHandler(10, "请先阅读并同意服务条款");
					return;
				} else {
					getPhoneVcode();
				}

			}
			if (v.getId() == btn_sms_login_sure.getId()) {

				if (openService && !flag3) {
					SendToHandler(10, "请先阅读并同意服务条款");
					return;
				} else {

					// Stops a quick second tap on login from sending a second login request.
					if (SLSdkUtils.isFastClick()) {
						return;
					}

					smsLogin();
				}

			}
			if (v.getId() == btn_user_service.getId()) {
				Intent intent = new Intent(SmsLogin.this, ServiceGame.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
			if (v.getId() == btn_sms_reg_phone.getId()) {

				Intent intent = new Intent(SmsLogin.this, AccountRegist.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}
			if (v.getId() == btn_sms_backto_login.getId()) {
				// Auto-login is switched off before going back to the password screen.
				preferences.edit().putBoolean("bAutoLogin", false).commit();

				Intent intent = new Intent(SmsLogin.this, Login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
				return;
			}
			if (v.getId() == btn_fw.getId()) {
				Intent intent = new Intent(SmsLogin.this, ServiceGame.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				return;
			}

			if (v.getId() == btn_pra.getId()) {
				Intent intent = new Intent(SmsLogin.this, ServiceGame.class);
				// The "from" extra tells ServiceGame which text to open. The plain terms link and
				// this one both leave this screen on the stack.
				intent.putExtra("from", "privacy");
				startActivity(intent);
				overridePendingTransition(0, 0);
				return;
			}
			// Switches the checkbox image and stores the new flag3 value under "flag3" each time
			// it is toggled.
			if (v.getId() == service_check.getId()) {
				try {
					if (flag3) {
						service_check.setBackgroundResource(ResourceHelper.getIdentifier(SmsLogin.this, "R.drawable.ml_tt_check_1"));
						flag3 = false;
						preferences.edit().putBoolean("flag3", flag3).commit();
					} else {
						service_check.setBackgroundResource(ResourceHelper.getIdentifier(SmsLogin.this, "R.drawable.ml_tt_check_2"));
						flag3 = true;
						preferences.edit().putBoolean("flag3", flag3).commit();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	};
	private TextView edt_sms_username;
	private TextView edt_sms_vcode;
	Button btn_sms_login_sure, btn_user_service, btn_sms_getvcode,
			btn_sms_reg_phone, btn_sms_backto_login;
	Button service_check;
	/**
	 * Starts false on every creation of this activity, because this class writes the "flag3"
	 * preference but never reads it back.
	 */
	boolean flag3 = false;

	SharedPreferences preferences;

	/**
	 * Built with no Looper argument, so it runs on the thread that creates the activity. That lets
	 * handleMessage touch views and call finish().
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 10: // 提示消息
				Toast.makeText(SmsLogin.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 14: // 设置验证码按钮
				ShowBtnState(Integer.parseInt(msg.obj.toString()));
				break;
			case 16: // 获取验证码完成
				getVcodeFinish(msg.obj.toString());
				break;
			case 20: // 手机短信登录完成
				smsPhongLoginFinish(msg.obj.toString());
				break;
			default:
				break;

			}

		};

	};
	/**
	 * Seconds left on the code-request lock. It is read and written by the countdown thread, the
	 * request thread and the main thread.
	 */
	int leftTimes;
	boolean bGeting;

	final void getVcodeFinish(String result) {
		try {
			JSONObject jobj = new JSONObject(result);
			// Any result other than 200 cuts the 60-second lock short. The server message is shown
			// on success and on failure.
			if (jobj.getInt("result") != 200) {
				leftTimes = 1;
			}
			SendToHandler(10, jobj.getString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Views are looked up by resource name through ResourceHelper. The service-panel lookups sit
	 * in a try block; if anything there throws, openService keeps its default of false and the
	 * terms check is skipped.
	 */
	private void initData() {
		edt_sms_username = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_sms_username"));
		edt_sms_vcode = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_sms_vcode"));
		btn_sms_getvcode = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.sms_btn_getVcode"));
		btn_sms_login_sure = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_sms_submit"));
		btn_user_service = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_user_service"));
		btn_sms_reg_phone = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_sms_phong_login"));
		btn_sms_backto_login = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_sms_backto_login"));
		try {

			serviceLinearLayout = (LinearLayout) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_account_layout_service"));
			service_check = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_account_btn_sel_service"));
			btn_fw = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_account_btn_sel_service_fw"));
			btn_pra = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_account_btn_sel_service_pra"));
			// This needs preferences to be set first, which is why onCreate assigns it before
			// calling initData.
			openService = preferences.getBoolean("showServiceView", true);

			if (!openService) {
				serviceLinearLayout.setVisibility(View.GONE);
			} else {
				serviceLinearLayout.setVisibility(View.VISIBLE);
				service_check.setBackgroundResource(ResourceHelper.getIdentifier(SmsLogin.this, "R.drawable.ml_tt_check_1"));
			}

		} catch (Exception e) {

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

	private void setVcodeBtnState(int lefttimes) {
		// bGeting is set here before the countdown thread starts and cleared only when
		// ShowBtnState receives 0, so it blocks a second countdown thread while one is running.
		if (bGeting || lefttimes <= 0)
			return;
		leftTimes = lefttimes;
		bGeting = true;
		new Thread() {
			@Override
			public void run() {
				// The value is decremented before it is sent. Starting from 60, the button shows
				// 59 down to 0, one per second, and the final 0 releases the lock. Setting
				// leftTimes to 1 from another thread ends the countdown on the next pass.
				while (leftTimes > 0) {
					leftTimes--;
					SendToHandler(14, Integer.toString(leftTimes));
					SystemClock.sleep(1000);
				}
			}
		}.start();
	}

	/**
	 * Handles the VCodeLogin reply. If it cannot be parsed, or a field it reads is missing, the
	 * exception is caught and printed, and the screen stays open.
	 */
	final void smsPhongLoginFinish(String result) {
		try {
			JSONObject jobj = new JSONObject(result);
			int ret = jobj.getInt("result");
			if (ret == 200) {
				JSONObject dobj = jobj.getJSONObject("data");
				// Since getJSONObject returns the stored object, the data passed to onSuccess also
				// carries loginType "phone". If refreshToken is absent, the exception fires before
				// any preference is written or any callback runs.
				dobj.put("loginType", "phone");
				preferences.edit().putString("refreshToken", dobj.getString("refreshToken")).commit();
				preferences.edit().putBoolean("bAutoLogin", true).commit();
				preferences.edit().putBoolean("flag2", true).commit();
				preferences.edit().putString("loginType", "phone").commit();
				if (MelreDor.getLoginCallback() != null) {
					MelreDor.getLoginCallback().onSuccess(jobj.getJSONObject("data"));
				}
				finish();
			} else {
				// On failure the callback gets the server's numeric result code, and the server
				// message is shown as a toast.
				if (MelreDor.getLoginCallback() != null) {
					MelreDor.getLoginCallback().onFailure(ret);
				}
				SendToHandler(10, jobj.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing while a countdown is running. Otherwise it checks that a phone number was
	 * entered, starts the lock, and sends the request on a new thread.
	 */
	protected void getPhoneVcode() {

		if (bGeting) {
			return;
		}

		final String phone = edt_sms_username.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			SendToHandler(10, getString(ResourceHelper.getIdentifier(SmsLogin.this, "R.string.ml_tt_login_12")));
			return;
		}

		// The lock starts before the request is sent, so further taps send no second request.
		setVcodeBtnState(60);
		new Thread() {

			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("channelId", Integer.toString(SLSDK.getInstance().getCurrChannel()));
				params.put("sendTo", phone);
				params.put("sysType", "Login");
				Map<String, String> headers = SLHttpUtils.getHeaderParams();
				// The signature is computed over the params and the base headers before X-App-Sign
				// itself is added, so the signature does not cover its own header.
				headers.put("X-App-Sign", SLHttpUtils.Sign(params, headers, SLSDK.getInstance().getAppKey()));

				SendToHandler(11, getString(ResourceHelper.getIdentifier(SmsLogin.this, "R.string.ml_tt_login_13")));
				if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/SendVerifyCode", params, headers)) {
					SendToHandler(16, HttpProxy.getResult());
				} else {
					SendToHandler(10, getString(ResourceHelper.getIdentifier(SmsLogin.this, "R.string.ml_tt_login_10")));
					// When the send fails, the countdown is cut to its last second so the button
					// is usable again in about a second.
					leftTimes = 1;
				}
				SendToHandler(12, null);
			}
		}.start();

	}

	TextView btn_pra, btn_fw;

	private LinearLayout serviceLinearLayout;

	boolean openService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_tt_sms_login"));
		preferences = getSharedPreferences("AccountInfo", MODE_PRIVATE);
		initData();
		bindEvent();
		// The stored value is an absolute deadline in milliseconds, or 0 when no countdown was
		// running, so 0 gives a negative difference and nothing is restored.
		long leftMillis = preferences.getLong("vCodeLeftTime", 0) - System.currentTimeMillis();
		if (leftMillis > 0) {
			// The cast applies before the division: 42500 ms left gives 42 seconds. Under 1000 ms
			// gives 0, which setVcodeBtnState ignores.
			setVcodeBtnState((int) leftMillis / 1000);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bGeting) {
			// Saves when the lock runs out: 37 seconds left becomes now plus 37000 ms, which
			// onCreate turns back into a countdown.
			preferences.edit().putLong("vCodeLeftTime", System.currentTimeMillis() + leftTimes * 1000).commit();
		} else {
			preferences.edit().putLong("vCodeLeftTime", 0).commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is consumed, so this screen can only be left through its buttons or after a
		// successful login.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the terms panel while the activity is paused; onResume shows it again, and only
		// when openService is true.
		if (serviceLinearLayout != null && openService) {
			serviceLinearLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (serviceLinearLayout != null && openService) {
			serviceLinearLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Needs both the phone number and the code to be non-empty. The reply is posted as code 20 to
	 * smsPhongLoginFinish, and a failed send only shows a toast.
	 */
	protected void smsLogin() {

		final String phone = edt_sms_username.getText().toString().trim();
		final String vcode = edt_sms_vcode.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			SendToHandler(10, getString(ResourceHelper.getIdentifier(SmsLogin.this, "R.string.ml_tt_login_14")));
			return;
		}
		if (TextUtils.isEmpty(vcode)) {
			SendToHandler(10, getString(ResourceHelper.getIdentifier(SmsLogin.this, "R.string.ml_tt_login_11")));
			return;
		}

		new Thread() {

			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("channelId", Integer.toString(SLSDK.getInstance().getCurrChannel()));
				params.put("userName", phone);
				params.put("vcode", vcode);
				Map<String, String> headers = SLHttpUtils.getHeaderParams();
				headers.put("X-App-Sign", SLHttpUtils.Sign(params, headers, SLSDK.getInstance().getAppKey()));

				SendToHandler(11, getString(ResourceHelper.getIdentifier(SmsLogin.this, "R.string.ml_tt_login_9")));
				if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/VCodeLogin", params, headers)) {
					SendToHandler(20, HttpProxy.getResult());
				} else {
					SendToHandler(10, getString(ResourceHelper.getIdentifier(SmsLogin.this, "R.string.ml_tt_login_17")));
				}
				SendToHandler(12, null);

			}

		}.start();
	}

}
