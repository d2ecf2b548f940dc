/*
 * Screen for binding an account: the user enters a name, password and verification code, and can
 * request a code or submit the bind. Both network requests run on worker threads and report back
 * through SendToHandler to the main-thread handler, which shows toasts and the loading dialog,
 * updates the countdown button and parses the JSON replies. The countdown state in bGeting and
 * leftTimes is shared by the countdown thread, the request threads and the reply handlers.
 * onDestroy saves the countdown deadline to preferences and onCreate resumes it, and a successful
 * bind stores the AES-encrypted credentials there.
 */
package com.syvador.account;

import android.app.Dialog;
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

import com.syvador.utils.AESEncode;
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

public class BindAccountActivity extends MLBaseActivity{

	
	Button mAccountBindBtn;
	Button mGetVcodeBtn;
	Button mBackBtn;
	
	private EditText edt_bindaccount_name;
	private EditText edt_bindaccount_pw;
	private EditText edt_bindaccount_vcode;
	private SharedPreferences preferences;
	/**
	 * Message code for the bind reply; it shares the handler's switch with the codes below, so all
	 * these values must stay distinct.
	 */
	public static final int MSG_BINDPHONGUSER = 21;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// The layout is looked up by name at runtime; a lookup failure is only logged, and
			// startup continues.
			setContentView(ResourceHelper.getIdentifier(this,
					"R.layout.ml_bind_phone_user"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		preferences = getSharedPreferences("AccountInfo", MODE_PRIVATE);
		// InitCtrls must run before BindEvent and before any countdown resumes, since both use the
		// button fields it fills.
		InitCtrls();
		BindEvent();
		
		// The stored value is an absolute deadline in milliseconds, so 45,500 ms still to go
		// resumes a 45-second countdown, while a stored 0 gives a negative value and no countdown.
		long vcodeLeftTime = preferences.getLong("vCodeLeftTime", 0)
				- System.currentTimeMillis();
		if (vcodeLeftTime > 0) {
			setVcodeBtnState((int) vcodeLeftTime / 1000);
		}
		
	}
	
	private void BindEvent() {
		mAccountBindBtn.setOnClickListener(onClickListener);
		mGetVcodeBtn.setOnClickListener(onClickListener);
		mBackBtn.setOnClickListener(onClickListener);
		
	}
	
	
	private void InitCtrls() {
		mAccountBindBtn = (Button) findViewById(ResourceHelper.getIdentifier(
				this, "R.id.btn_bindaccount_reg"));
		mGetVcodeBtn = (Button) findViewById(ResourceHelper.getIdentifier(this,
				"R.id.btn_bind_getVcode"));

		edt_bindaccount_name = (EditText) findViewById(ResourceHelper
				.getIdentifier(this, "R.id.edt_bindaccount_name"));
		edt_bindaccount_pw = (EditText) findViewById(ResourceHelper
				.getIdentifier(this, "R.id.edt_bindaccount_pw"));
		edt_bindaccount_vcode = (EditText) findViewById(ResourceHelper
				.getIdentifier(this, "R.id.edt_bindaccount_vcode"));

		mBackBtn = (Button) findViewById(ResourceHelper.getIdentifier(this,
				"R.id.btn_bindaccount_cancel"));		
	}
	
	
	final static int MSG_TOAST = 10;
	final static int MSG_SHOW_LOADING = 11;
	final static int MSG_HIDE_LOADING = 12;
	final static int MSG_UPDATE_REMAINIG_TIME = 14;
	final static int MSG_VERCODE_FINISH = 16;
	
	Dialog loadingDialog;
	
	
	/**
	 * Created on the main thread, this handler runs every UI change that the worker threads
	 * request, in the order they were posted.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TOAST:
				Toast.makeText(BindAccountActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				break;
			case MSG_SHOW_LOADING: {
				// An earlier dialog is dismissed first, so a second request never leaves an
				// unreachable dialog on screen.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				loadingDialog = LoadingDialog.createLoadingDialog(
						BindAccountActivity.this, msg.obj.toString(), null, null);
				loadingDialog.show();
			}
				break;
			case MSG_HIDE_LOADING:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			case MSG_UPDATE_REMAINIG_TIME:
				// The payload is the decimal string of the remaining seconds, and 0 resets the
				// button.
				ShowBtnState(Integer.parseInt(msg.obj.toString()));
				break;
			case MSG_VERCODE_FINISH:
				Log.d("Regist", msg.obj.toString());
				getVcodeFinish(msg.obj.toString());
				break;
			case MSG_BINDPHONGUSER:
				Log.d("Regist", msg.obj.toString());
				registerFinish(msg.obj.toString());
				break;	
			default:
				break;
			}
		}
	};
	
	/**
	 * A positive time shows the busy drawable and the formatted seconds left. Zero or less
	 * restores the normal label and clears bGeting, which is the only place it is cleared, so a
	 * new code can then be requested.
	 */
	final void ShowBtnState(int remainTime) {
		if (remainTime > 0) {
			mGetVcodeBtn.setBackgroundResource(ResourceHelper
					.getIdentifier(this, "R.drawable.ml_tt_yzm_2"));
			mGetVcodeBtn.setTextColor(Color.rgb(255, 255, 255));
			mGetVcodeBtn.setText(String.format(
					getString(ResourceHelper.getIdentifier(this,
							"R.string.ml_tt_left_times")), remainTime));
		}else {
			mGetVcodeBtn.setBackgroundResource(ResourceHelper
					.getIdentifier(this, "R.drawable.ml_tt_yzm_1"));
			mGetVcodeBtn.setText(getString(ResourceHelper
					.getIdentifier(this, "R.string.ml_tt_get_vercode")));
			bGeting = false;
		}		
	}
	
	/**
	 * Callable from any thread, because it only posts a message with a String payload, which may
	 * be null.
	 */
	final void SendToHandler(int what, String obj) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		if (handler != null)
			handler.sendMessage(msg);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (v.getId() == mAccountBindBtn.getId()) {
				// Only the bind button has a fast-click guard; the code button relies on bGeting
				// instead.
				if (SLSdkUtils.isFastClick()) {
					return;
				}
				accountBind();
			} else if (v.getId() == mGetVcodeBtn.getId()) {
				getVcode();
			} else if(v.getId() ==  mBackBtn.getId()){
				finish();

			}
		}
	};
	
	 /**
	   * 绑定帐号
	   */
	    final void accountBind() {
			// Because the input is trimmed, whitespace-only input counts as empty. Name, password
			// and code are checked in that order, and the first empty one shows a toast and
			// returns before any thread starts.
			final String username = edt_bindaccount_name.getText().toString().trim();
			final String password = edt_bindaccount_pw.getText().toString().trim();
			final String vcode = edt_bindaccount_vcode.getText().toString().trim();
			
			if (username == null || "".equals(username)) {
				SendToHandler(
						MSG_TOAST,
						getString(ResourceHelper.getIdentifier(this,
								"R.string.ml_tt_login_2")));
				return;
			}

			if (password == null || "".equals(password)) {
				SendToHandler(
						MSG_TOAST,
						getString(ResourceHelper.getIdentifier(this,
								"R.string.ml_tt_login_3")));
				return;
			}

			
			if (vcode == null || "".equals(vcode)) {
				SendToHandler(
						MSG_TOAST,
						getString(ResourceHelper.getIdentifier(this,
								"R.string.ml_tt_login_11")));
				return;
			}
			
			new Thread() {
				@Override
				public void run() {
		          String loginUrl = null;
					Map<String, String> params = new HashMap<String, String>();
		            params.put("channelId",Integer.toString(SLSDK.getInstance().getCurrChannel()));
					params.put("userName", username);
					// Only the password is RSA-encrypted with the SDK public key; the name and the
					// code are sent as entered.
					String pass = RSAUtils.encrypt(password, SLSDK.getInstance().getPublicKey(),
							"utf-8");
					params.put("password", pass);
					params.put("vcode",vcode);
					loginUrl = HttpProxy.getLoginUrl() + "/BindUser";
					// The signature covers params and headers as they stand here, so any parameter
					// added after Sign would not be covered. X-App-Sign is added afterwards, so it
					// is not part of its own input.
					Map<String, String> header = SLHttpUtils.getHeaderParams();
					String xAppSign = SLHttpUtils.Sign(params, header,
							SLSDK.getInstance().getAppKey());
					header.put("X-App-Sign", xAppSign);
					SendToHandler(
							MSG_SHOW_LOADING,
							getString(ResourceHelper.getIdentifier(
									BindAccountActivity.this,
									"R.string.ml_tt_login_9")));
					// The reply is read from HttpProxy right after a successful post. Either way,
					// the hide message is queued last, so the dialog closes after the result or
					// error message has been handled.
					if (HttpProxy.sendPost(loginUrl, params, header)) {
						SendToHandler(MSG_BINDPHONGUSER,
								HttpProxy.getResult());
					} else {
						SendToHandler(
								MSG_TOAST,
								getString(ResourceHelper.getIdentifier(
										BindAccountActivity.this,
										"R.string.ml_btn_t_cancel")));
					}
					SendToHandler(MSG_HIDE_LOADING, null);
				}
			}.start();
		}
	    
	    /**
	     * Returns an empty string if encryption throws, and the caller stores that value as it is.
	     */
	    private String encryptWithAes(String data) {
			String result = "";
			try {
				result = new AESEncode().encrypt(data);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}
	
    /**
     * bGeting is true while a countdown runs. leftTimes holds the seconds left, and setting it to
     * 1 from elsewhere ends the countdown at the next tick.
     */
    boolean bGeting = false;
	int leftTimes;
	/**
	 * 获取验证码
	 */
	final void getVcode() {
		
		if (bGeting) {
			return;
		}
		final String username = edt_bindaccount_name.getText().toString().trim();
		if(username == null || "".equals(username)){
			SendToHandler(
					MSG_TOAST,
					getString(ResourceHelper.getIdentifier(this,
							"R.string.ml_tt_login_12")));
			return;
		}
		
		// The countdown starts before the request is sent, so further taps send no second request.
		setVcodeBtnState(60);
		new Thread() {
			public void run() {
				String loginUrl;
				Map<String, String> params = new HashMap<String, String>();
				params.put("channelId",Integer.toString(SLSDK.getInstance().getCurrChannel()));
				params.put("sendTo", username);
				params.put("sysType","BindUser");
				loginUrl = HttpProxy.getLoginUrl() + "/SendVerifyCode";
				Map<String, String> header = SLHttpUtils.getHeaderParams();
				String xAppSign = SLHttpUtils.Sign(params, header,
						SLSDK.getInstance().getAppKey());
				header.put("X-App-Sign", xAppSign);
				SendToHandler(
						MSG_SHOW_LOADING,
						getString(ResourceHelper.getIdentifier(
								BindAccountActivity.this,
								"R.string.ml_tt_login_13")));
				if (HttpProxy.sendPost(loginUrl, params, header)) {
					SendToHandler(MSG_VERCODE_FINISH, HttpProxy.getResult());
				} else {
					SendToHandler(
							MSG_TOAST,
							getString(ResourceHelper.getIdentifier(
									BindAccountActivity.this,
									"R.string.ml_btn_t_cancel")));
					// When the request fails, the countdown thread next decrements leftTimes from
					// 1 to 0 and posts 0, which restores the button within about a second.
					leftTimes = 1;
				}
				SendToHandler(MSG_HIDE_LOADING, null);
			}
		}.start();

	}


	final void getVcodeFinish(String param) {
		JSONObject jsobj;
		try {
			jsobj = new JSONObject(param);
			// If "result" or "msg" is missing, the JSONException is only logged, no toast appears
			// and the countdown keeps running.
			int res = jsobj.getInt("result");
			// Any result other than 200 cuts the 60-second countdown short. The server's msg is
			// toasted in every case.
			if (200 != res) {
				leftTimes = 1;
			} 
			SendToHandler(MSG_TOAST, jsobj.getString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	final void registerFinish(String result) {
		JSONObject jobj;
		try {
			jobj = new JSONObject(result);
			int resultCode = jobj.getInt("result");
			// On 200 the name and password are read again from the fields and stored encrypted
			// under two keys with two separate commits, and no toast is shown. Any other code
			// toasts the server's msg.
			if (200 == resultCode) {
					String username = edt_bindaccount_name.getText().toString()
							.trim();
					String password = edt_bindaccount_pw.getText().toString()
							.trim();
					preferences
							.edit()
							.putString("username", encryptWithAes(username))
							.commit();
					preferences
							.edit()
							.putString("password", encryptWithAes(password))
							.commit();
				} else {
					SendToHandler(MSG_TOAST, jobj.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Only one countdown thread may run at a time, and bGeting enforces this. The flag is set
	 * before the thread starts, and the thread sends each remaining second to the handler. The
	 * flag is only cleared when ShowBtnState receives 0.
	 */
	private void setVcodeBtnState(final int time) {
		// onCreate calls this with a leftover time that may be 0 or less, and a countdown that is
		// already running blocks a second one.
		if (bGeting || time <= 0) {
			return;
		}

		leftTimes = time;
		bGeting = true;
		new Thread() {
			public void run() {
				// With time 60, the thread posts 59 at once and then one value per second down to
				// 0, sleeping after each post.
				while (leftTimes > 0) {
					leftTimes--;
					SendToHandler(MSG_UPDATE_REMAINIG_TIME,
							Integer.toString(leftTimes));
					SystemClock.sleep(1000);
				}
			}
		}.start();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The deadline saved is now plus leftTimes seconds, so 30 seconds left is stored as 30,000
		// ms ahead. With no countdown running, 0 is stored so the next onCreate starts clean.
		if (bGeting) { // 正在获取验证码
			preferences
					.edit()
					.putLong("vCodeLeftTime",
							System.currentTimeMillis() + leftTimes * 1000)
					.commit();
		} else {
			preferences.edit().putLong("vCodeLeftTime", 0).commit();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and does nothing, so the screen closes only through the cancel
		// button. Other keys return false without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}
	
	
	
}
