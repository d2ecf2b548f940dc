/*
 * Binds a user name and password to the current account, using a verification code that the server
 * sends. Button clicks check the input fields on the UI thread. Background threads then build a
 * parameter map, RSA-encrypt the password, sign the request and post it. Results come back as
 * numbered Message objects to one handler, which shows toasts, the loading dialog and the
 * countdown, and parses the JSON replies. After a code is sent, a countdown thread lowers
 * leftTimes once per second; the time left is saved to the AccountInfo preferences in onDestroy
 * and resumed in onCreate.
 */
package com.solnomex.account;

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

import com.solnomex.utils.AESEncode;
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

public class BindAccountActivity extends MLBaseActivity{
	
	//注册和绑定帐号
	public static final int MSG_BINDPHONGUSER=21;

	Button mAccountBindBtn, mGetVcodeBtn
			, mBackBtn;

	Dialog loadingDialog;
	
	private EditText edt_bindaccount_name, edt_bindaccount_pw,
	   edt_bindaccount_vcode;

	private SharedPreferences preferences;
	/**
	 * True while a countdown runs, which blocks getVcode and setVcodeBtnState; ShowBtnState clears
	 * it when the count reaches 0. The countdown thread writes it and the UI thread reads it.
	 */
	boolean bGeting;
	/**
	 * Seconds left on the countdown; the countdown thread decrements it and onDestroy saves it.
	 */
	int leftTimes;

	private void BindEvent() {
		mAccountBindBtn.setOnClickListener(OCL);
		mGetVcodeBtn.setOnClickListener(OCL);
		mBackBtn.setOnClickListener(OCL);
	}

	private void InitCtrls() {
		mAccountBindBtn = (Button) findViewById(ResourceHelper.getIdentifier(
				this, "R.id.btn_bindaccount_reg"));
		mGetVcodeBtn = (Button) findViewById(ResourceHelper.getIdentifier(this,
				"R.id.btn_bind_getVcode"));
		edt_bindaccount_name = (EditText) findViewById(ResourceHelper.getIdentifier(this,
				"R.id.edt_bindaccount_name"));
		edt_bindaccount_pw = (EditText) findViewById(ResourceHelper.getIdentifier(this,
				"R.id.edt_bindaccount_pw"));
		edt_bindaccount_vcode = (EditText) findViewById(ResourceHelper.getIdentifier(this,
				"R.id.edt_bindaccount_vcode"));
		mBackBtn = (Button) findViewById(ResourceHelper.getIdentifier(this,
				"R.id.btn_bindaccount_cancel"));
	}

	/**
	 * Lets any thread hand work to handler, so UI changes run on the main thread. obj carries text
	 * or a number string, and is null only for code 12.
	 */
	final void SendToHandler(int what, String ret) {

		Message msg = new Message();
		msg.what = what;
		msg.obj = ret;
		if (handler != null)
			handler.sendMessage(msg);
	}

	/**
	 * Called once per tick with the seconds left. For example, 42 shows the left-times text
	 * formatted with 42 on the alternate background; 0 restores the get-code label and background
	 * and clears bGeting, so a new code can be requested.
	 */
	final void ShowBtnState(int leftTimes) {
		if (leftTimes > 0) {
			mGetVcodeBtn.setBackgroundResource(ResourceHelper.getIdentifier(
					BindAccountActivity.this, "R.drawable.sl_btn_get_vercode1"));
			mGetVcodeBtn.setTextColor(Color.rgb(255, 255, 255));
			mGetVcodeBtn.setText(String.format(getString(ResourceHelper.getIdentifier(this,
					"R.string.ml_tt_left_times")), leftTimes));
		} else {
			mGetVcodeBtn.setBackgroundResource(ResourceHelper.getIdentifier(
					BindAccountActivity.this, "R.drawable.sl_btn_get_vercode"));
			mGetVcodeBtn.setText(getString(ResourceHelper.getIdentifier(this,
					"R.string.ml_tt_get_vercode")));
			bGeting = false;
		}
	}

	/**
	 * Parses the bind reply: result 200 counts as success, and any other value shows the server's
	 * msg as a toast. A reply that is not JSON, or lacks result or msg, is only logged as a stack
	 * trace.
	 */
	final void registerFinish(String result) {
		JSONObject obj;
		try {
			obj = new JSONObject(result);
			if (obj.getInt("result") == 200) {
				String username = edt_bindaccount_name.getText().toString()
						.trim();
				String password = edt_bindaccount_pw.getText().toString()
						.trim();
					// The credentials are read again from the fields and stored AES-encrypted; aes
					// returns an empty string if encryption throws.
					preferences.edit().putString("username", aes(username))
							.commit();
					preferences.edit().putString("password", aes(password))
							.commit();
				

			} else {

				SendToHandler(10, obj.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Checks the name, password and code in that order, shows a toast for the first empty one,
	 * then posts to BindUser off the UI thread. Because of trim(), input made only of spaces
	 * counts as empty.
	 */
	final void accountBind() {
		final String username = edt_bindaccount_name.getText().toString()
				.trim();
		final String password = edt_bindaccount_pw.getText().toString().trim();
		final String vcode = edt_bindaccount_vcode.getText().toString().trim();
		if (username == null || "".equals(username)) {
			SendToHandler(10,
					getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_2")));
			return;
		}
		if (password == null || "".equals(password)) {
			SendToHandler(10,
					getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_3")));
			return;
		}
		if (vcode == null || "".equals(vcode)) {
			SendToHandler(10,
					getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_11")));
			return;
		}

		new Thread() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("channelId",
						Integer.toString(MLSDK.getInstance().getCurrChannel()));
				params.put("userName", username);
				// The password is sent RSA-encrypted with the SDK public key; the name and code
				// are sent as plain text.
				params.put(
						"password",
						RSAUtils.encrypt(password, MLSDK.getInstance()
								.getPublicKey(), "utf-8"));
				params.put("vcode", vcode);
				
				Map<String, String> headerParams = MLHttpUtils
						.getHeaderParams();
				// The signature covers params and headers as they stand at this point, so every
				// parameter must be added before this call; the result goes into the X-App-Sign
				// header.
				String sign = MLHttpUtils.Sign(params, headerParams, MLSDK
						.getInstance().getAppKey());
				headerParams.put("X-App-Sign", sign);

				// The loading dialog is shown before the blocking post, and the final code 12
				// dismisses it whether the post succeeds or fails.
				SendToHandler(11, getString(ResourceHelper.getIdentifier(
						BindAccountActivity.this, "R.string.ml_tt_login_9")));
				boolean ret = HttpProxy.sendPost(HttpProxy.getLoginUrl()
						+ "/BindUser", params, headerParams);
				if (ret)

					SendToHandler(MSG_BINDPHONGUSER, HttpProxy.getResult());
				else
					SendToHandler(10, getString(ResourceHelper.getIdentifier(
							BindAccountActivity.this,
							"R.string.ml_btn_t_cancel")));
				SendToHandler(12, null);

			}
		}.start();
	}
	
	private String aes(String source){
		try {
			return new AESEncode().encrypt(source);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		
	}

	/**
	 * Requests a verification code for the typed name, with sysType BindUser. It is ignored while
	 * a countdown runs, so the button cannot resend until the countdown ends.
	 */
	final void getVcode() {

		if (bGeting) return;

		final String username = edt_bindaccount_name.getText().toString().trim();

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
				params.put("sysType", "BindUser");
				Map<String, String> headerParams = MLHttpUtils
						.getHeaderParams();
				String sign = MLHttpUtils.Sign(params, headerParams, MLSDK
						.getInstance().getAppKey());
				headerParams.put("X-App-Sign", sign);
				SendToHandler(11, getString(ResourceHelper.getIdentifier(
						BindAccountActivity.this, "R.string.ml_tt_login_13")));
				boolean ret = HttpProxy.sendPost(HttpProxy.getLoginUrl()
						+ "/SendVerifyCode", params, headerParams);
				if (ret)
					SendToHandler(16, HttpProxy.getResult());
				else {
					SendToHandler(
							10,
							getString(ResourceHelper.getIdentifier(
									BindAccountActivity.this,
									"R.string.ml_btn_t_cancel")));
					leftTimes = 1;
				}
				SendToHandler(12, null);
			}
		}.start();
	}

	/**
	 * Starts a 60-second countdown only when result is 200, but shows the server's msg as a toast
	 * in either case.
	 */
	final void getVcodeFinish(String result) {
		JSONObject obj;
		try {
			obj = new JSONObject(result);
			if (obj.getInt("result") == 200) {
				setVcodeBtnState(60);
			}
			SendToHandler(10, obj.getString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private View.OnClickListener OCL = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Only the bind button is throttled by isFastClick; the code button is limited by
			// bGeting instead.
			if (v.getId()==mAccountBindBtn.getId()) {
				if (MLSdkUtils.isFastClick())
					return;
				accountBind();
			} else if (v.getId()==mGetVcodeBtn.getId()) {
				getVcode();
			} 
			else if (v.getId()==mBackBtn.getId()){
				finish();
			}
		}

	};

	/**
	 * Created with the activity, so handleMessage runs on the main thread. Every case except 12
	 * expects a non-null obj.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 16:
				Log.d("Regist", msg.obj.toString());
				getVcodeFinish(msg.obj.toString());
				break;
			case 10:
				Toast.makeText(BindAccountActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 11:
				if(loadingDialog!=null)
					loadingDialog.dismiss();
				loadingDialog = LoadingDialog.createLoadingDialog(
						BindAccountActivity.this,msg.obj.toString() , null, null);
				loadingDialog.show();
				break;
			case 12:
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				break;
			case 14:
				// The tick's count arrives as a decimal string and is parsed back to an int.
				ShowBtnState(Integer.parseInt(msg.obj.toString()));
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
	 * Counts down on a background thread and posts code 14 once per second. For 60, the ticks show
	 * 59, 58 and so on down to 0, and the 0 tick resets the button.
	 */
	private void setVcodeBtnState(final int times) {
		if (bGeting)
			return;
		new Thread() {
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
		try {
        	setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_bind_phone_user"));
        } catch (Exception e) {
        	e.printStackTrace();
        }
        preferences = getSharedPreferences("AccountInfo", MODE_PRIVATE);
        InitCtrls();
        BindEvent();
        
        // The stored value is an absolute deadline in milliseconds, so subtracting the current
        // time gives what remains. A stored 0 gives a negative value and starts no countdown.
        long leftTime = preferences.getLong("vCodeLeftTime", 0) - System.currentTimeMillis();
        if(leftTime>0){
        	// The cast applies before the division, and integer division rounds down: 45,500 ms
        	// left resumes the countdown at 45 seconds.
        	setVcodeBtnState((int)leftTime/1000);
        }

	}

	/**
	 * Saves the countdown as a deadline: with 30 seconds left it stores the current time plus
	 * 30,000 ms. With no countdown running it stores 0, so the next onCreate starts idle.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 保存验证码剩余时间
		if (bGeting)
			preferences.edit().putLong("vCodeLeftTime", 
					System.currentTimeMillis() + (leftTimes * 1000))
					.commit();
		else
			preferences.edit().putLong("vCodeLeftTime", 0)
			.commit();
	}

	/**
	 * Consumes the back key so it does nothing; the user leaves through the cancel button, which
	 * calls finish. Other keys return false without reaching the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}
}
