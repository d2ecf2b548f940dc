/*
 * Runs a quick-registration screen. It fills the name and password boxes with a generated pair. On
 * the register button it checks the input and sends a signed POST with an RSA-encrypted password
 * to the Register endpoint on a worker thread, and the response comes back to the UI thread
 * through the handler. A result of 200 opens Login with the credentials and offers to save a
 * screenshot before closing, and any other result shows the server's message. Other buttons switch
 * to Login or to account registration, and each one finishes this screen.
 */
package com.solnomex.account;

import android.app.Activity;
import android.content.ContentValues;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solnomex.utils.CustomDialog;
import com.solnomex.utils.HttpProxy;
import com.solnomex.utils.MLSdkUtils;
import com.solnomex.utils.ResourceHelper;
import com.melredor.MLBaseActivity;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.RSAUtils;

import java.io.OutputStream;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralRegist extends MLBaseActivity {

	Button mGeneralRegistBtn;
	Button mAutoCreateBtn;
	Button mBackBtn;
	Button toAccountRegistBtn;
	Dialog loadingDialog;
	LinearLayout layoutRes; // 注册界面根布局
	String channleId = "";
	private EditText edt_general_name,edt_general_pw;//注册账号输入框
	private SharedPreferences preferences;
	/**
	 * Posts to the thread that created the activity, so worker results can touch views. Code 10
	 * shows obj as a short toast, code 100 passes obj (the raw response body) to registerFinish,
	 * and other codes are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				Toast.makeText(GeneralRegist.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 100:
				// 处理注册结果
				registerFinish(msg.obj.toString());
				break;
			}
		}
	};
	/**
	 * Set to 1 by the worker just before it posts the success message. registerFinish copies the
	 * typed credentials into the Login intent only when it is 1; otherwise empty strings are sent.
	 */
	int registerType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(ResourceHelper.getIdentifier(GeneralRegist.this,
					"R.layout.ml_tt_reg_general"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		preferences = getSharedPreferences("AccountInfo", MODE_PRIVATE);
		InitCtrls();
		BindEvent();
		// Must run after InitCtrls has bound the edit boxes, so the screen opens with a ready-made
		// account.
		this.autoCreateRegInfo();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and does nothing, so the screen is left only through its
		// buttons; any other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}

	/**
	 * 绑定事件
	 */
	private void BindEvent() {
		mGeneralRegistBtn.setOnClickListener(onClickListener);
		mAutoCreateBtn.setOnClickListener(onClickListener);
		mBackBtn.setOnClickListener(onClickListener);
		toAccountRegistBtn.setOnClickListener(onClickListener);
		mGeneralRegistBtn.setOnTouchListener(onTouchListener);
		mBackBtn.setOnTouchListener(onTouchListener);
		mAutoCreateBtn.setOnTouchListener(onTouchListener);
		toAccountRegistBtn.setOnTouchListener(onTouchListener);
	}

	/**
	 * 初始化控件
	 */
	private void InitCtrls() {
		layoutRes = (LinearLayout) findViewById(
				ResourceHelper.getIdentifier(GeneralRegist.this, "R.id.layout_general_reg"));
		mGeneralRegistBtn = (Button) findViewById(
				ResourceHelper.getIdentifier(GeneralRegist.this, "R.id.btn_general_reg"));
		toAccountRegistBtn = (Button) findViewById(
				ResourceHelper.getIdentifier(GeneralRegist.this, "R.id.btn_tosave_reg"));
		mAutoCreateBtn = (Button) findViewById(ResourceHelper.getIdentifier(GeneralRegist.this, "R.id.btn_auto_create"));
		edt_general_name = (EditText) findViewById(ResourceHelper.getIdentifier(GeneralRegist.this, "R.id.edt_general_name"));
		edt_general_pw = (EditText) findViewById(ResourceHelper.getIdentifier(GeneralRegist.this, "R.id.edt_general_pw"));
		mBackBtn = (Button) findViewById(ResourceHelper.getIdentifier(GeneralRegist.this, "R.id.btn_regtoback_login"));
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == mGeneralRegistBtn.getId()) {
				// Ignores rapid repeat taps so that several register threads are not started at
				// once.
				if (MLSdkUtils.isFastClick()) return;
				generalRegister();
			} else if (v.getId() == mBackBtn.getId()) {
				// 跳转登录界面
				Intent intent = new Intent(GeneralRegist.this, Login.class);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			} else if (v.getId() == mAutoCreateBtn.getId()) {
				autoCreateRegInfo();
			} else if (v.getId() == toAccountRegistBtn.getId()) { // 切换到账号注册
				Intent intent = new Intent();
				intent.setClass(GeneralRegist.this, AccountRegist.class);
				startActivity(intent);
				GeneralRegist.this.finish();
				overridePendingTransition(0, 0);
			}
		}
	};
	
	/**
	 * Dims a pressed button to background alpha 215 and restores it to 255 on release. Returning
	 * false lets the click listener still fire.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()){
        	case MotionEvent.ACTION_DOWN://按下
        		v.getBackground().setAlpha(215);
        		break;
        	case MotionEvent.ACTION_MOVE://滑动
        		break;
        	case MotionEvent.ACTION_UP://松开
        		  v.getBackground().setAlpha(255);
        		  break;
        	}
        	return false;
		}
		
	};
	
	/**
	 * 自动生成用户数据
	 */
	final void autoCreateRegInfo(){
        SecureRandom random = new SecureRandom();
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ";
        int i = random.nextInt(24);
        char c = letters.charAt(i);
        //由当前时间生成账号的数字部分
        long time = System.currentTimeMillis()/100 - 14515776000L;
        String unm = c+Long.toString(time);
        
        //随机密码
        int password = random.nextInt(900000) + 100000;
        String unm_passwd = Integer.toString(password);
        edt_general_name.setText(unm);
        edt_general_pw.setText(unm_passwd);
   }

	/**
	 * 普通注册
	 */
	final void generalRegister() {
		final String user_name = edt_general_name.getText().toString().trim();
		final String user_pw = edt_general_pw.getText().toString().trim();
		// An empty value after trimming shows a toast through the handler and returns before any
		// network work.
		if (user_name == null || "".equals(user_name)) {
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_2")));
			return;
		}
		if (user_pw == null || "".equals(user_pw)) {
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_8")));
			return;
		}
		// Written on the UI thread before the worker starts, then read by the worker when it
		// builds the parameters.
		channleId = Integer.toString(MLSDK.getInstance().getCurrChannel());
		Thread thread = new Thread() {
			@Override
			public void run() {
				//进行注册
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("channelId", channleId);
					params.put("userName", user_name);
					// Only the password is encrypted, with the SDK's RSA public key over its UTF-8
					// text; the name and channel are sent as typed.
					params.put("password", RSAUtils.encrypt(user_pw, MLSDK.getInstance().getPublicKey(), "utf-8"));
					Map<String, String> head = MLHttpUtils.getHeaderParams();
					// The signature is computed over the body parameters and the header map as it
					// stands, keyed with the app key, and then added to that same header map.
					head.put("X-App-Sign", MLHttpUtils.Sign(params, head, MLSDK.getInstance().getAppKey()));
					// A failed send becomes an exception so it reaches the catch below, which
					// shows the generic failure toast. The response body is read only after a
					// successful send.
					if (!HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/Register", params, head)) {
						throw new Exception("register failed");
					}
					String strReg = HttpProxy.getResult();
					registerType = 1;
					Message msg = new Message();
					msg.what = 100;
					msg.obj = strReg;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					SendToHandler(10, getString(ResourceHelper.getIdentifier(GeneralRegist.this, "R.string.ml_tt_general_reg_1")));
				}
			}
		};
		thread.start();
	}

	/**
	 * 处理同步网络请求返回结果
	 * 
	 * @param result 服务器返回的结果
	 */
	final void registerFinish(String result) {
		try {
			JSONObject resultJson = new JSONObject(result);
			// Code 200 counts as success. A body that is not JSON or lacks these fields ends in
			// the catch, which only prints a stack trace and shows the user nothing.
			if (resultJson.getInt("result") == 200) {
				String username = "";
				String password = "";
				if (registerType == 1){
					username = edt_general_name.getText().toString().trim();
			    	password = edt_general_pw.getText().toString().trim();
				}
				//跳转到账号登陆页面
				Intent intent = new Intent(GeneralRegist.this, Login.class);
				// Login receives the raw response together with the credentials read back from the
				// edit boxes.
				intent.putExtra("regSucc", result);
				intent.putExtra("username", username);
				intent.putExtra("password", password);
				startActivity(intent);
				//保存截屏
				saveCurrentImage();
			} else {
				String msg = resultJson.getString("msg");
				SendToHandler(10, msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 保存本地截屏
	 */
	private void saveCurrentImage(){
		CustomDialog.Builder builder = new CustomDialog.Builder(GeneralRegist.this);
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Saving writes the SDK's shot bitmap under a name built from the password box
				// text. Either button then closes the dialog and finishes this screen.
				SaveImage(GeneralRegist.this, MLSDK.getInstance().getShotBitmap(),
						"Accounts_" + edt_general_pw.getText());
				dialog.dismiss();
				finish();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				finish();
			}
		});
		builder.create().show();
	} 
	
	/**
	 * 保存账号截图到相册
	 */
	final void SaveImage(Activity act, Bitmap bitmap, String name) {
		// When there is no bitmap, nothing is written and no message is shown.
		if (bitmap == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		try {
			// Inserts a new gallery entry and streams the PNG into it; PNG is lossless, so the
			// quality value of 100 has no effect. Exceptions are caught and only printed.
			Uri uri = act.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			OutputStream out = act.getContentResolver().openOutputStream(uri);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    		super.onActivityResult(requestCode, resultCode, data);
    		// A result code of 15 from a started activity is passed on unchanged to this screen's
    		// caller, and then the screen closes.
    		if(resultCode == 15){
    			setResult(15, data);
    			finish();
    		}
    }
	
	/**
	 * 使用handler发送消息
	 * 
	 * @param what
	 * @param obj
	 */
	final void SendToHandler(int what, String obj) {
		// A fresh Message is built for each call, and sendMessage queues it for the UI thread, so
		// the worker can call this method.
		Message message = new Message();
		message.what = what;
		message.obj = obj;
		if (handler != null) {
			handler.sendMessage(message);
		}
	}

	/**
	 * URL编码
	 * 
	 * @param source
	 *            要编码的字符串
	 * @param charsetName
	 *            字符集名称
	 * @return 编码后的字符串，编码失败时返回原字符串
	 */
	private String urlEncode(String source, String charsetName) {
		// If the charset is unsupported, the input is returned unencoded.
		try {
			source = URLEncoder.encode(source, charsetName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return source;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog only if it is showing, so it is not left attached to a destroyed
		// window.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
