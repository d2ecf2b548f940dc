/*
 * Screen for changing an account password, where one shared listener dispatches the back,
 * find-password and submit buttons by view id. Submit checks that the three trimmed fields are not
 * empty. A worker thread then RSA-encrypts both passwords, signs the request and posts it to the
 * Passwd endpoint. The worker reports progress, the raw reply or a failure text as messages with
 * codes 10, 11, 12 and 17 through SendToHandler to MotifyPasswordHandler. SetPwFinish parses a
 * reply, sends the outcome as code 10 and opens Login on result 200.
 */
package com.solnomex.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solnomex.utils.HttpProxy;
import com.solnomex.utils.MLSdkUtils;
import com.solnomex.utils.ResourceHelper;
import com.melredor.MLBaseActivity;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.RSAUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MotifyPassword extends MLBaseActivity {
	Button mFindPwBtn;
	Button mSetSubmitBtn;
	Button mBackBtn;
	private EditText mSetUsernameEdt;
	private EditText mSetOldPwEdt;
	private EditText mSetNewPwEdt;
	SharedPreferences preferences;
	Dialog loadingDialog;
	Handler handler = new MotifyPasswordHandler(this);

	private View.OnClickListener OCL = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent;
			if (v.getId() == mBackBtn.getId()) {
				// Leaving by the back button turns off auto-login in the shared AccountInfo
				// preferences, so the next MelreDor.Login call shows the Login screen.
				preferences.edit().putBoolean("bAutoLogin", false).commit();
				intent = new Intent(MotifyPassword.this, Login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				MotifyPassword.this.finish();
				overridePendingTransition(0, 0);
			} else if(v.getId() == mFindPwBtn.getId()){
				intent = new Intent();
				intent.setClass(MotifyPassword.this,FindPassword.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				MotifyPassword.this.finish();
				MotifyPassword.this.overridePendingTransition(0, 0);
				return;
			} else if(v.getId() == mSetSubmitBtn.getId()){
				// Repeated taps inside the MLSdkUtils fast-click window start no second request.
				if(MLSdkUtils.isFastClick())
					return;
				SubmitSetMotifyPassword();
			}
		}
	};

	// 绑定事件
	private void BindEvent() {
		mBackBtn.setOnClickListener(OCL);
		mFindPwBtn.setOnClickListener(OCL);
		mSetSubmitBtn.setOnClickListener(OCL);
	}

	// 初始化控件
	private void InitCtrls() {
		mFindPwBtn = (Button) findViewById(ResourceHelper.getIdentifier(this,"R.id.btn_to_findpw"));
		mBackBtn = (Button) findViewById(ResourceHelper.getIdentifier(this,"R.id.btn_backto_login"));
		mSetSubmitBtn = (Button) findViewById(ResourceHelper.getIdentifier(this,"R.id.btn_setting_submit"));
		mSetUsernameEdt = (EditText) findViewById(ResourceHelper.getIdentifier(this,"R.id.edt_setting_username"));
		mSetOldPwEdt = (EditText) findViewById(ResourceHelper.getIdentifier(this,"R.id.edt_setting_oldpw"));
		mSetNewPwEdt = (EditText) findViewById(ResourceHelper.getIdentifier(this,"R.id.edt_setting_newpw"));
	}

	// 发送消息到handler
	final void SendToHandler(int what, String text) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = text;
		// A null handler drops the message silently; each call builds a fresh Message with the
		// code in what and the text in obj.
		if (handler != null)
			handler.sendMessage(msg);
	}

	// 设置密码完成
	final void SetPwFinish(String result) {
		try {
			// 将返回数据转换成json格式
			JSONObject reply = new JSONObject(result);
			// Only result 200 counts as success and opens Login; any other code shows the server's
			// msg. A reply that cannot be parsed shows the failure toast.
			int code = reply.getInt("result");
			if (code == 200) {
				SendToHandler(10, getString(ResourceHelper.getIdentifier(this,"R.string.ml_tt_login_20")));
				Intent intent = new Intent(MotifyPassword.this, Login.class);
				startActivity(intent);
				finish();
			} else {
				// If a non-200 reply has no msg field, getString throws and the catch below sends
				// the generic failure text instead.
				SendToHandler(10, reply.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this,"R.string.ml_tt_login_17")));
		}
	}

	// 提交设置密码
	final void SubmitSetMotifyPassword() {

		final String username = mSetUsernameEdt.getText().toString().trim();
		final String oldPw = mSetOldPwEdt.getText().toString().trim();
		final String newPw = mSetNewPwEdt.getText().toString().trim();
		// 判断是否为空
		if (username == null || "".equals(username)) {
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this,"R.string.ml_tt_login_14")));
			return;
		}
		if (oldPw == null || "".equals(oldPw)) {
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this,"R.string.ml_tt_login_15")));
			return;
		}
		if (newPw == null || "".equals(newPw)) {
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this,"R.string.ml_tt_login_16")));
			return;
		}

		// The network call runs off the UI thread; the three final locals carry the validated
		// values into it.
		Thread thread = new Thread() {
			public void run() {

				boolean success = false;
				// 获取提交的数据，并封装成Map
				Map<String, String> params = new HashMap<String, String>();
				params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
				params.put("userName", username);
				// Both passwords are RSA-encrypted with the SDK public key before signing, so the
				// signature covers the ciphertext rather than the plain text.
				params.put("password", RSAUtils.encrypt(oldPw, MLSDK.getInstance().getPublicKey(), "utf-8"));
				params.put("npassword", RSAUtils.encrypt(newPw, MLSDK.getInstance().getPublicKey(), "utf-8"));

				Map<String, String> head = MLHttpUtils.getHeaderParams();
				String sign = MLHttpUtils.Sign(params, head, MLSDK.getInstance().getAppKey());
				head.put("X-App-Sign", sign);

				// 发送请求
				SendToHandler(11, getString(ResourceHelper.getIdentifier(MotifyPassword.this,
						"R.string.ml_tt_login_9")));
				success = HttpProxy.sendPost(HttpProxy.getLoginUrl()+"/Passwd", params, head);
				Log.e("DEVLOG", "flag:" + success);
				if (success) {
					// On a successful send the raw reply text goes out as code 17; the result code
					// inside it is not checked here.
					SendToHandler(17, HttpProxy.getResult());
				} else {
					SendToHandler(10, getString(ResourceHelper.getIdentifier(
							MotifyPassword.this, "R.string.ml_tt_login_17")));
				}
				SendToHandler(12, null);
			}
		};
		thread.start();
		return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getIdentifier(this,"R.layout.sl_tt_pw_setting"));
		InitCtrls();
		BindEvent();
		preferences = getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key is consumed and does nothing; other keys return false without reaching
		// super, so this activity handles none of them.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			return true;
		}
		return false;
	}
}
