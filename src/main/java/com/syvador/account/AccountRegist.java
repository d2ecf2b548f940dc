/*
 * Drives the account-registration screen: the user enters an account, password and verification
 * code, and requests go out on background threads to the login server's SendVerifyCode and
 * Register endpoints. Worker threads never touch views; they post numbered messages to the
 * handler, which shows toasts and the loading dialog, updates the code-button countdown and parses
 * the server replies on the UI thread. A shared leftTimes counter and bGeting flag form the resend
 * countdown. onDestroy saves that countdown as an absolute deadline in the AccountInfo
 * preferences, and onCreate resumes it. A successful registration opens Login with the reply and
 * the entered credentials.
 */
package com.syvador.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvador.utils.HttpProxy;
import com.syvador.utils.LoadingDialog;
import com.syvador.utils.ResourceHelper;
import com.syvador.utils.SLSdkUtils;
import com.lorrato.MLBaseActivity;
import com.lorrato.sdk.SLSDK;
import com.lorrato.sdk.utils.RSAUtils;
import com.lorrato.sdk.utils.SLHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AccountRegist extends MLBaseActivity {

	private SharedPreferences preferences;

	Button goGeneralRegistBtn;
	Button mAccountRegistBtn;
	Button mGetVcodeBtn;
	Button mBackBtn;
	private LinearLayout layoutRes;
	private EditText edt_account_name;
	private EditText edt_account_pw;
	private EditText edt_account_vcode;

	/**
	 * leftTimes is written by the countdown thread, the request threads and the handler; bGeting
	 * is true from the start of a countdown until ShowBtnState receives 0.
	 */
	int leftTimes;
	boolean bGeting;
	Dialog loadingDialog;
	int registerType;
	Activity act;

	private Button service_game;
	Button service_check;
	boolean flag3;
	TextView btn_fw;
	TextView btn_pra;
	boolean openService;
	private LinearLayout serviceLinearLayout;

	// 10: toast, 11: show loading, 12: hide loading, 14: countdown,
	// 15: register result, 16: verify code result
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				Toast.makeText(AccountRegist.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 11:

				// Any dialog already on screen is dismissed before a new one replaces it, and none
				// is created once the activity is finishing.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				if (act != null) {
					if (!act.isFinishing()) {
						loadingDialog = LoadingDialog.createLoadingDialog(
								AccountRegist.this, msg.obj.toString(), null,
								null);
						loadingDialog.show();
					}
				}
				break;
			case 12:
				if (loadingDialog != null) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
				}
				break;
			case 14:
				ShowBtnState(Integer.parseInt(msg.obj.toString()));
				break;
			case 15:
				android.util.Log.d("Regist", msg.obj.toString());
				registerFinish(msg.obj.toString());
				break;
			case 16:
				android.util.Log.d("Regist", msg.obj.toString());
				getVcodeFinish(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Every UI change from worker threads goes through here, so what must be one of the codes
	 * handled above; obj is a String (null for 12) that the handler reads back with toString or
	 * Integer.parseInt.
	 */
	final void SendToHandler(int what, String obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		if (handler != null)
			handler.sendMessage(msg);
	}

	/**
	 * Called once per countdown tick via message 14; any value of 0 or less restores the idle look
	 * and clears bGeting, which is what lets getVcode and setVcodeBtnState start again.
	 */
	final void ShowBtnState(int lefttime) {
		if (lefttime > 0) {
			mGetVcodeBtn.setBackgroundResource(ResourceHelper
					.getIdentifier(AccountRegist.this, "R.drawable.ml_tt_yzm_2"));
			mGetVcodeBtn.setTextColor(Color.rgb(255, 255, 255));
			mGetVcodeBtn.setText(String.format(getString(ResourceHelper
					.getIdentifier(AccountRegist.this,
							"R.string.ml_tt_left_times")), lefttime));
		} else {
			mGetVcodeBtn.setBackgroundResource(ResourceHelper
					.getIdentifier(AccountRegist.this, "R.drawable.ml_tt_yzm_1"));
			mGetVcodeBtn.setText(getString(ResourceHelper.getIdentifier(
					AccountRegist.this, "R.string.ml_tt_get_vercode")));
			bGeting = false;
		}
	}

	/**
	 * Checks the three trimmed fields in order on the calling thread and toasts the first empty
	 * one without sending anything; only when all are filled does the request go out on a new
	 * thread.
	 */
	final void accountRegister() {
		final String account = edt_account_name.getText().toString().trim();
		final String password = edt_account_pw.getText().toString().trim();
		final String vcode = edt_account_vcode.getText().toString().trim();

		if (account == null || "".equals(account)) {
			SendToHandler(
					10,
					getString(ResourceHelper.getIdentifier(AccountRegist.this,
							"R.string.ml_tt_login_2")));
			return;
		}
		if (password == null || "".equals(password)) {
			SendToHandler(
					10,
					getString(ResourceHelper.getIdentifier(AccountRegist.this,
							"R.string.ml_tt_login_3")));
			return;
		}
		if (vcode == null || "".equals(vcode)) {
			SendToHandler(
					10,
					getString(ResourceHelper.getIdentifier(AccountRegist.this,
							"R.string.ml_tt_login_11")));
			return;
		}
		Thread t = new Thread() {
			@Override
			public void run() {

				Map<String, String> params = new HashMap<String, String>();
				params.put("channelId", Integer.toString(SLSDK.getInstance()
						.getCurrChannel()));
				params.put("userName", account);
				// The password is sent only in RSA-encrypted form, using the public key the SDK
				// holds.
				String ciphertext = RSAUtils.encrypt(password,
						SLSDK.getInstance().getPublicKey(), "utf-8");
				params.put("password", ciphertext);
				params.put("vcode", vcode);
				Map<String, String> head = SLHttpUtils.getHeaderParams();
				// The signature covers both the body params and the default headers, so it is
				// computed after all params are put and added as X-App-Sign only afterwards; it is
				// not part of its own input.
				String sign = SLHttpUtils.Sign(params, head, SLSDK.getInstance()
						.getAppKey());
				head.put("X-App-Sign", sign);
				SendToHandler(
						11,
						getString(ResourceHelper.getIdentifier(AccountRegist.this,
								"R.string.ml_tt_login_9")));

				if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/"
						+ "Register", params, head)) {
					// Set before message 15 is posted so registerFinish, which runs later on the
					// UI thread, sees it and copies the entered account and password into the
					// Login intent.
					registerType = 2;
					SendToHandler(15, HttpProxy.getResult());
				} else {

					SendToHandler(
							10,
							(getString(ResourceHelper.getIdentifier(
									AccountRegist.this,
									"R.string.ml_tt_login_10"))));
				}
				// Posted by the same thread after 11 and 15, so the handler processes it after
				// them and the loading dialog is hidden whatever the outcome.
				SendToHandler(12, null);
			}
		};
		t.start();

	}

	final void getVcode() {
		// Ignored while a countdown is running, so at most one code request goes out per
		// countdown.
		if (bGeting) {
			return;
		}
		final String account = edt_account_name.getText().toString().trim();
		if (account == null || "".equals(account)) {
			SendToHandler(
					10,
					getString(ResourceHelper.getIdentifier(AccountRegist.this,
							"R.string.ml_tt_login_12")));
			return;
		}
		// Locks the button for 60 seconds before the request is sent; if the send fails, leftTimes
		// is set to 1 so the running countdown reaches 0 on its next tick (for instance 57 becomes
		// 1, then 0) and the button is reset.
		setVcodeBtnState(60);
		Thread t = new Thread() {
			@Override
			public void run() {

				Map<String, String> params = new HashMap<String, String>();
				params.put("channelId", Integer.toString(SLSDK.getInstance()
						.getCurrChannel()));
				params.put("sendTo", account);
				params.put("sysType", "Register");
				Map<String, String> head = SLHttpUtils.getHeaderParams();
				String sign = SLHttpUtils.Sign(params, head, SLSDK.getInstance()
						.getAppKey());
				head.put("X-App-Sign", sign);
				SendToHandler(
						11,
						getString(ResourceHelper.getIdentifier(AccountRegist.this,
								"R.string.ml_tt_login_13")));

				if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/"
						+ "SendVerifyCode", params, head)) {
					SendToHandler(16, HttpProxy.getResult());
				} else {

					SendToHandler(
							10,
							(getString(ResourceHelper.getIdentifier(
									AccountRegist.this,
									"R.string.ml_tt_login_10"))));
					leftTimes = 1;
				}
				SendToHandler(12, null);
			}
		};
		t.start();
	}

	final void getVcodeFinish(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			int result = json.getInt("result");
			// A result other than 200 cuts the countdown short the same way a failed send does;
			// the server's msg is shown in both cases.
			if (result != 200) {
				leftTimes = 1;
			}
			SendToHandler(10, json.getString("msg"));
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	final void registerFinish(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			int result = json.getInt("result");
			// Only result 200 counts as success; any other code just shows the server's msg and
			// leaves the form as it is for another try.
			if (result == 200) {
				String account = "";
				String password = "";
				if (registerType == 2) {
					account = edt_account_name.getText().toString().trim();
					password = edt_account_pw.getText().toString().trim();
				}
				// registerType is 2 only after this activity's own Register request; otherwise the
				// username and password extras are empty strings.
				Intent intent = new Intent(AccountRegist.this, Login.class);
				intent.putExtra("regSucc", jsonStr);
				intent.putExtra("username", account);
				intent.putExtra("password", password);
				startActivity(intent);
				AccountRegist.this.finish();
			} else {

				SendToHandler(10, json.getString("msg"));
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Does nothing if a countdown is already active or no whole second is left, so two threads
	 * never decrement leftTimes together and a started countdown always ends on 0.
	 */
	private void setVcodeBtnState(final int timeout) {
		if (bGeting || timeout <= 0) {
			return;
		}
		leftTimes = timeout;
		bGeting = true;
		Thread t = new Thread() {
			@Override
			public void run() {
				// Each pass lowers leftTimes first and then sleeps a second, so from 60 the button
				// shows 59 at once and 0 about 60 seconds later; lowering leftTimes from another
				// thread shortens the loop.
				while (leftTimes > 0) {
					leftTimes--;
					SendToHandler(14, Integer.toString(leftTimes));
					SystemClock.sleep(1000);
				}
			}
		};
		t.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(ResourceHelper.getIdentifier(AccountRegist.this,
					"R.layout.ml_tt_reg_account"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		act = this;
		preferences = getSharedPreferences("AccountInfo", MODE_PRIVATE);
		InitCtrls();
		BindEvent();
		// The saved deadline minus now gives the remaining milliseconds, and the default 0 makes
		// it negative. For 30500 ms left, the cast then division yields 30 seconds, while anything
		// under 1000 ms yields 0, which setVcodeBtnState ignores.
		long lefttime = preferences.getLong("vCodeLeftTime", 0)
				- System.currentTimeMillis();
		if (lefttime > 0) {
			setVcodeBtnState((int) lefttime / 1000);
		}
		// The agreement box always starts unchecked on each creation; its state is not saved.
		flag3 = false;
		// When the service view is hidden, openService is false and the register button skips the
		// agreement check.
		openService = preferences.getBoolean("showServiceView", true);
		if (!openService) {
			serviceLinearLayout.setVisibility(View.GONE);
		} else {
			serviceLinearLayout.setVisibility(View.VISIBLE);
		}
		if (flag3) {
			service_check.setBackgroundResource(ResourceHelper.getIdentifier(
					this, "R.drawable.ml_tt_check_2"));
		} else {
			service_check.setBackgroundResource(ResourceHelper.getIdentifier(
					this, "R.drawable.ml_tt_check_1"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stores an absolute deadline rather than seconds left, e.g. 42 seconds left becomes now
		// plus 42000 ms, so time spent away from the screen is counted when onCreate reads it
		// back; 0 marks no countdown.
		if (bGeting) {
			preferences.edit()
					.putLong("vCodeLeftTime",
							System.currentTimeMillis() + leftTimes * 1000)
					.commit();
		} else {
			preferences.edit().putLong("vCodeLeftTime", 0).commit();
		}
	}

	private void InitCtrls() {
		layoutRes = (LinearLayout) findViewById(ResourceHelper.getIdentifier(
				AccountRegist.this, "R.id.layout_account_reg"));
		goGeneralRegistBtn = (Button) findViewById(ResourceHelper
				.getIdentifier(AccountRegist.this, "R.id.btn_togeneral_reg"));
		mAccountRegistBtn = (Button) findViewById(ResourceHelper.getIdentifier(
				AccountRegist.this, "R.id.btn_account_reg"));
		mGetVcodeBtn = (Button) findViewById(ResourceHelper.getIdentifier(
				AccountRegist.this, "R.id.btn_getVcode"));
		edt_account_name = (EditText) findViewById(ResourceHelper
				.getIdentifier(AccountRegist.this, "R.id.edt_account_name"));
		edt_account_pw = (EditText) findViewById(ResourceHelper.getIdentifier(
				AccountRegist.this, "R.id.edt_account_pw"));
		edt_account_vcode = (EditText) findViewById(ResourceHelper
				.getIdentifier(AccountRegist.this, "R.id.edt_account_vcode"));
		mBackBtn = (Button) findViewById(ResourceHelper.getIdentifier(
				AccountRegist.this, "R.id.btn_regbackto_login"));
		/** 用户服务协议 **/
		service_game = (Button) findViewById(ResourceHelper.getIdentifier(
				AccountRegist.this, "R.id.btn_user_service"));
		serviceLinearLayout = (LinearLayout) findViewById(ResourceHelper
				.getIdentifier(AccountRegist.this,
						"R.id.ml_account_layout_service"));
		service_check = (Button) findViewById(ResourceHelper.getIdentifier(
				AccountRegist.this, "R.id.ml_account_btn_sel_service"));
		btn_fw = (TextView) findViewById(ResourceHelper.getIdentifier(
				AccountRegist.this, "R.id.ml_account_btn_sel_service_fw"));
		btn_pra = (TextView) findViewById(ResourceHelper.getIdentifier(
				AccountRegist.this, "R.id.ml_account_btn_sel_service_pra"));
	}

	private void BindEvent() {
		goGeneralRegistBtn.setOnClickListener(onClickListener);
		mAccountRegistBtn.setOnClickListener(onClickListener);
		mGetVcodeBtn.setOnClickListener(onClickListener);
		mBackBtn.setOnClickListener(onClickListener);
		service_game.setOnClickListener(onClickListener);
		btn_fw.setOnClickListener(onClickListener);
		btn_pra.setOnClickListener(onClickListener);
		service_check.setOnClickListener(onClickListener);

		goGeneralRegistBtn.setOnTouchListener(onTouchListener);
		mAccountRegistBtn.setOnTouchListener(onTouchListener);
		mBackBtn.setOnTouchListener(onTouchListener);
	}

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Swaps pressed and normal backgrounds by hand; returning false leaves the event
			// unconsumed so the click listener still fires. The back button resets only on
			// ACTION_UP, the other two also on ACTION_CANCEL.
			if (v.getId() == mBackBtn.getId()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(ResourceHelper.getIdentifier(
							AccountRegist.this, "R.drawable.ml_tt_back_2"));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(ResourceHelper.getIdentifier(
							AccountRegist.this, "R.drawable.ml_tt_back_1"));
				}
			} else if (v.getId() == goGeneralRegistBtn.getId()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(ResourceHelper.getIdentifier(
							AccountRegist.this,
							"R.drawable.ml_tt_reg_change_2"));
				}
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(ResourceHelper.getIdentifier(
							AccountRegist.this,
							"R.drawable.ml_tt_reg_change_1"));
				}
			} else if (v.getId() == mAccountRegistBtn.getId()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(ResourceHelper.getIdentifier(
							AccountRegist.this, "R.drawable.ml_tt_reg_2"));
				}
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(ResourceHelper.getIdentifier(
							AccountRegist.this, "R.drawable.ml_tt_reg_1"));
				}
			}

			return false;
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == goGeneralRegistBtn.getId()) {
				// Quick registration is blocked only when the SDK cache holds exactly the string
				// "true"; any other value, or none, lets it open.
				String isLimit = SLSDK.getInstance().getCache(
						"litmitFastRegister");
				if ("true".equals(isLimit)) {
					Toast.makeText(
							AccountRegist.this,
							"快速注册已暂停使用，请选择使用安全注册",
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				intent.setClass(AccountRegist.this, GeneralRegist.class);
				startActivity(intent);
				// This screen finishes whenever it hands over to another registration or login
				// screen, and the zero animations make the switch look like one page; the service
				// and privacy pages below open on top without finishing it.
				finish();
				overridePendingTransition(0, 0);
			} else if (v.getId() == mAccountRegistBtn.getId()) {
				// With the agreement view shown, registration requires the box to be checked; the
				// fast-click check comes after it, so the warning toast is not throttled.
				if (openService && !flag3) {
					SendToHandler(
							10,
							AccountRegist.this
									.getString(ResourceHelper
											.getIdentifier(
													AccountRegist.this,
													"R.string.sl_login_service_noageree_server")));
				} else {
					if (SLSdkUtils.isFastClick()) {
						return;
					}
					accountRegister();
				}
			} else if (v.getId() == mGetVcodeBtn.getId()) {
				if (SLSdkUtils.isFastClick()) {
					return;
				}
				getVcode();
			} else if (v.getId() == mBackBtn.getId()) {
				Intent intent = new Intent(AccountRegist.this, Login.class);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			} else if (v.getId() == btn_fw.getId()) {
				Intent intent = new Intent(AccountRegist.this,
						ServiceGame.class);
				intent.putExtra("from", "service");
				startActivity(intent);
				overridePendingTransition(0, 0);
			} else if (v.getId() == btn_pra.getId()) {
				Intent intent = new Intent(AccountRegist.this,
						ServiceGame.class);
				intent.putExtra("from", "privacy");
				startActivity(intent);
				overridePendingTransition(0, 0);
			} else if (v.getId() == service_check.getId()) {
				try {
					// flag3 holds the agreement state, and the background image is switched to
					// mirror it.
					if (flag3) {
						service_check.setBackgroundResource(ResourceHelper
								.getIdentifier(AccountRegist.this,
										"R.drawable.ml_tt_check_1"));
						flag3 = false;
					} else {
						service_check.setBackgroundResource(ResourceHelper
								.getIdentifier(AccountRegist.this,
										"R.drawable.ml_tt_check_2"));
						flag3 = true;
					}
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and does nothing, so leaving this screen takes one of the
		// buttons above or a finished registration.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
