/*
 * Runs the account registration screen: the user enters a mobile number, password and verification
 * code, requests a code, and submits a signed registration request to the user-center service.
 * Clicks go through one shared listener to the request methods, which run the network calls on
 * background threads. Results come back to the UI through the Handler (toasts and countdown ticks)
 * or through runOnUiThread (registration result). The verification-code countdown is kept in the
 * fields bGeting and leftTimes and is saved to SharedPreferences as an absolute deadline in
 * onDestroy. onCreate restores that deadline on the next launch.
 */
package com.solnomex.account;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnomex.utils.CustomDialog;
import com.solnomex.utils.HttpProxy;
import com.solnomex.utils.MLSdkUtils;
import com.solnomex.utils.ResourceHelper;
import com.melredor.MLBaseActivity;
import com.melredor.NetMessageActivity;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.RSAUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountRegist extends MLBaseActivity{

	/**
	 * Set to 2 once the register request gets a reply; registerFinish passes the typed username
	 * and password to Login only for that value, otherwise it passes empty strings.
	 */
	int registerType;
	
	TextView btn_fw;
	TextView btn_pra;
	
	private EditText edt_account_name;
	private EditText edt_account_pw;
	private EditText edt_account_vcode;
	
	Button mAccountRegistBtn;
	Button mGetVcodeBtn;
	Button mBackBtn;
	
	
	/**
	 * Dismissed by handler message 12 when it is non-null.
	 */
	Dialog loadingDialog;
	
	LinearLayout layoutRes;
	
	/** 获取验证码倒计时剩余时间 */
	int leftTimes;
	/** 获取验证码点击状态 */
	boolean bGeting;
	
	/** 注册界面 <服务条款layout> */
	private LinearLayout serviceLinearLayout;
	/** 注册界面 <服务条款CheckBox> */
	Button service_check;
	/** 注册界面 <服务条款Flag> */
	boolean flag3 = false;
	/** 注册界面 :判断是否显示服务条款 */
	boolean openService;
	/**
	 * The "AccountInfo" store, shared with other screens. Keys used here: vCodeLeftTime (countdown
	 * deadline in ms), flag3, bAutoLogin and showServiceView.
	 */
	SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    try {
	    	setContentView(ResourceHelper.getIdentifier(AccountRegist.this, "R.layout.sl_tt_reg_account"));
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    // Must be assigned before InitCtrls, because InitCtrls reads showServiceView from it to
	    // decide whether the terms row is shown.
	    preferences = getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
	    InitCtrls();
	    BindEvent();
	    
	    // 判断验证码倒计时是否还有剩余时间
	    long vcodeLeftTime = preferences.getLong("vCodeLeftTime", 0) - System.currentTimeMillis();
	    // The stored value is an absolute deadline, so subtracting now gives the time still left.
	    // For example, a deadline 45,300 ms ahead restarts the countdown at 45 seconds; a zero or
	    // past deadline gives a negative value and nothing is restarted.
	    if (vcodeLeftTime > 0) {
	    	setVcodeBtnState((int) vcodeLeftTime / 1000);
	    }
	    
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//记录剩余时间
		if (bGeting) {
			// Saves now plus leftTimes seconds as an absolute time, so the countdown can resume
			// across activity instances. When no countdown is running, 0 is stored, which onCreate
			// treats as expired.
			preferences.edit().putLong("vCodeLeftTime", System.currentTimeMillis() + leftTimes * 1000).commit();
		} else {
			preferences.edit().putLong("vCodeLeftTime", 0).commit();
		}
	}
	
	
	/**
	 * A single listener for every clickable view, dispatched by comparing view ids. BindEvent must
	 * run after InitCtrls, because this compares against the fields that InitCtrls fills.
	 */
	private View.OnClickListener OCL = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (v.getId() == btn_user_service.getId()) {
				// 条款
				Intent intent = new Intent();
				intent.setClass(AccountRegist.this, ServiceGame.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
			} else if (v.getId() == btn_to_smsLogin.getId()) {
				// 短信登陆
				Intent intent = new Intent();
				intent.setClass(AccountRegist.this, SmsLogin.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			} else if (v.getId() == mAccountRegistBtn.getId()) {
				// 账号注册
				if (openService) {
					// While the terms row is shown, both registering and requesting a code are
					// blocked until the checkbox state flag3 is true.
					if (!flag3) {
						SendToHandler(10, "请先阅读并同意服务条款");
						return;
					}
				}
				
				
				// Only registration is debounced; repeated taps on the code button are instead
				// stopped by the bGeting check in getVcode.
				if (MLSdkUtils.isFastClick()) {
					return;
				}
				accountRegister();
			} else if (v.getId() == mGetVcodeBtn.getId()) {
				// 获取验证码
				
				if (openService) {
					if (!flag3) {
						SendToHandler(10, "请先阅读并同意服务条款");
						return;
					}
				}
				getVcode();
			} else if (v.getId() == mBackBtn.getId()) {
				// 返回登陆界面
				preferences.edit().putBoolean("bAutoLogin", false).commit();//关闭自动登录开关
				Intent intent = new Intent(AccountRegist.this, Login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			} else if (v.getId() == btn_fw.getId()){// 服务协议
				Intent intent=new Intent(AccountRegist.this,NetMessageActivity.class);
			    // The agreement page URL is the SDK main URL plus the current channel id; bar=0 is
			    // passed to the page as given.
			    intent.putExtra("url",MLSDK.getInstance().getMainURL()+"/v3/uc/agreement?channelId="+MLSDK.getInstance().getCurrChannel()+"&bar=0");
			    intent.putExtra("title","服务协议");
			    startActivity(intent);
			    overridePendingTransition(0, 0);
			    
			} else if (v.getId() == btn_pra.getId()){// 隐私政策
				Intent intent=new Intent(AccountRegist.this,NetMessageActivity.class);
			    intent.putExtra("url",MLSDK.getInstance().getMainURL()+"/v3/uc/privacy?channelId="+MLSDK.getInstance().getCurrChannel()+"&bar=0");
			    intent.putExtra("title","隐私政策");
			    startActivity(intent);
			    overridePendingTransition(0, 0);
			    
			} else if (v.getId() == service_check.getId()){//服务协议CheckBox
				try {
					// Toggles flag3, swaps the checkbox drawable between check_1 (unchecked) and
					// check_2 (checked), and persists the new state under "flag3".
					if (flag3) {
						service_check.setBackgroundResource(ResourceHelper.getIdentifier(AccountRegist.this, "R.drawable.sl_tt_check_1"));
						flag3 = false;
						preferences.edit().putBoolean("flag3", false).commit();
					} else {
						service_check.setBackgroundResource(ResourceHelper.getIdentifier(AccountRegist.this, "R.drawable.sl_tt_check_2"));
						flag3 = true;
						preferences.edit().putBoolean("flag3", true).commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
	};

	/**
	 * 注册事件
	 */
	private void BindEvent() {
		btn_user_service.setOnClickListener(OCL);
		btn_to_smsLogin.setOnClickListener(OCL);
		mAccountRegistBtn.setOnClickListener(OCL);
		mGetVcodeBtn.setOnClickListener(OCL);
		mBackBtn.setOnClickListener(OCL);
		
		btn_fw.setOnClickListener(OCL);
		btn_pra.setOnClickListener(OCL);
		service_check.setOnClickListener(OCL);
	}

	/** 条款按钮 */
	Button btn_user_service;
	/** 短信登陆按钮 */
	Button btn_to_smsLogin;
	
	private void InitCtrls()
	{
		layoutRes = (LinearLayout) findViewById(ResourceHelper.getIdentifier(AccountRegist.this, "R.id.layout_account_reg"));
		
		btn_user_service = (Button) findViewById(ResourceHelper.getIdentifier(AccountRegist.this, "R.id.btn_user_service")); //条款
		btn_to_smsLogin = (Button) findViewById(ResourceHelper.getIdentifier(AccountRegist.this, "R.id.btn_to_smsLogin")); //短信登陆
		
		mAccountRegistBtn = (Button) findViewById(ResourceHelper.getIdentifier(AccountRegist.this, "R.id.btn_account_reg"));
		mGetVcodeBtn = (Button) findViewById(ResourceHelper.getIdentifier(AccountRegist.this, "R.id.btn_getVcode"));
		edt_account_name = (EditText) findViewById(ResourceHelper.getIdentifier(AccountRegist.this, "R.id.edt_account_name"));
		edt_account_pw = (EditText) findViewById(ResourceHelper.getIdentifier(AccountRegist.this, "R.id.edt_account_pw"));
		edt_account_vcode = (EditText) findViewById(ResourceHelper.getIdentifier(AccountRegist.this, "R.id.edt_account_vcode"));
		
		mBackBtn = (Button) findViewById(ResourceHelper.getIdentifier(AccountRegist.this, "R.id.btn_regbackto_login"));
		
		
		
		
		//服务条款控件
 		try {
			serviceLinearLayout = (LinearLayout) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_login_layout_service"));
			service_check = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_login_btn_sel_service"));
			
			btn_fw = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_login_btn_sel_service_fw"));
			btn_pra = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_login_btn_sel_service_pra"));
			// Defaults to true, so the terms row and its agreement check apply unless
			// showServiceView was stored as false.
			openService=preferences.getBoolean("showServiceView", true);
			
			if(!openService){
				serviceLinearLayout.setVisibility(View.GONE);
			
			}else {
				
					serviceLinearLayout.setVisibility(View.VISIBLE);
					service_check.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.sl_tt_check_1"));
					
				}
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Runs on the main thread and is the only path the background threads use to touch the UI. 10
	 * shows msg.obj as a toast, 30 is a countdown tick, 11 redraws the button, 12 dismisses
	 * loadingDialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 10:
				Toast.makeText(AccountRegist.this, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			case 30:
				// A tick above 0 shows the remaining seconds. A tick of 0 restores the normal
				// button and clears bGeting, which also stops the countdown thread's loop.
				if (msg.arg1 > 0) {
					ShowBtnState(msg.arg1);
				} else {
					mGetVcodeBtn.setBackgroundResource(ResourceHelper
							.getIdentifier(AccountRegist.this, "R.drawable.sl_btn_get_vercode"));
					mGetVcodeBtn.setText(getString(ResourceHelper.getIdentifier(AccountRegist.this, "R.string.ml_tt_get_vercode")));
					bGeting = false;
				}
				break;
			case 11:
				ShowBtnState(msg.arg1);
				break;
			case 12:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				break;
			}
		};
	};
	
	/**
	 * Used from both worker and main threads to show a toast; the string travels in msg.obj for
	 * case 10.
	 */
	final void SendToHandler(int what, String strMsg) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = strMsg;
		if (handler != null)
			handler.sendMessage(msg);
	}
	
	final void ShowBtnState(int lefttimes) {
		// For example, lefttimes 42 formats 42 into the ml_tt_left_times string on the
		// disabled-style drawable; 0 or less restores the normal label and ends the countdown.
		if (lefttimes > 0) {
			mGetVcodeBtn.setBackgroundResource(ResourceHelper.getIdentifier(
					AccountRegist.this, "R.drawable.sl_btn_get_vercode1"));
			mGetVcodeBtn.setTextColor(Color.rgb(255, 255, 255));
			mGetVcodeBtn
					.setText(String
							.format(getString(ResourceHelper
									.getIdentifier(AccountRegist.this, "R.string.ml_tt_left_times")),
									lefttimes));

		} else {
			mGetVcodeBtn.setBackgroundResource(ResourceHelper
					.getIdentifier(AccountRegist.this, "R.drawable.sl_btn_get_vercode"));
			mGetVcodeBtn.setText(getString(ResourceHelper.getIdentifier(AccountRegist.this, "R.string.ml_tt_get_vercode")));
			bGeting = false;
		}
	}
	
	/** 屏蔽返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallows the back key so this screen can only be left through its own buttons; every
		// other key also returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return false;
	}
	
	/**获取验证码请求注册接口*/
	final void getVcode() {
		// Ignores taps while a countdown is running, so only one code request per countdown can be
		// made.
		if (bGeting) {
			return;
		}
		
		final String mobile = edt_account_name.getText().toString().trim();
		if ((mobile == null) || ("".equals(mobile))) {
			SendToHandler(10, getString(ResourceHelper.getIdentifier(AccountRegist.this, "R.string.ml_tt_login_12")));
			return;
		}
		Thread t = new Thread() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("sendTo", mobile);
				params.put("sysType", "Register");
				// Runs off the main thread. A null reply means the POST failed; a reply is parsed
				// by getVcodeFinish on this same worker thread.
				Object obj = queryUC("/SendVerifyCode", params);
				if (obj != null) {
					getVcodeFinish((String) obj);
				} else {
					SendToHandler(
							10,getString(ResourceHelper.getIdentifier(AccountRegist.this, "R.string.ml_tt_net_failed")));
				}
			}
		};
		t.start();
	}
	
	/**
	 * 用户中心接口: signed POST to HttpProxy.getLoginUrl()+path with the channel id added. Returns
	 * the reply, or null when the request fails.
	 */
	final Object queryUC(String path, Map<String, String> params) {
		// channelId is added to params before signing, so the X-App-Sign header covers it. The
		// signature uses the params, the header map and the app key, and is then added to that
		// same header map.
		params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
		Map<String, String> head = MLHttpUtils.getHeaderParams();
		head.put("X-App-Sign", MLHttpUtils.Sign(params, head, MLSDK.getInstance().getAppKey()));
		return HttpProxy.sendPost(HttpProxy.getLoginUrl() + path, params, head) ? HttpProxy.getResult() : null;
	}

	/**获取验证码请求注册返回*/
	final void getVcodeFinish(String strjson) {
		try {
			JSONObject json = new JSONObject(strjson);
			int result = json.getInt("result");
			String strmsg = json.getString("msg");
			// Only result 200 starts a 60-second countdown; the server's msg is shown as a toast
			// in every case. A reply that is not valid JSON is only logged.
			if (result == 200) {
				setVcodeBtnState(60);
			}
			SendToHandler(10, strmsg);

		} catch (JSONException e) {
			e.printStackTrace();

		}
	}
	
	private void setVcodeBtnState(int times) {
		// Returns while a countdown is running. The handler shows each tick above 0 through
		// ShowBtnState.
		if (bGeting) {
			return;
		}
		
		// The thread counts down from leftTimes. For example, for 60 it sends ticks 60, 59 … 0,
		// one per second, and stops early once bGeting turns false or the sleep is interrupted.
		Thread t = new Thread() {
			public void run() {
				int i = leftTimes;

				for (; i >= 0 && bGeting; i--) {
					Message msg = new Message();
					msg.what = 30;
					msg.arg1 = i;
					if (handler != null)
						handler.sendMessage(msg);

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
				// Sends a final tick of 0 if the loop ran past zero while bGeting was still true,
				// so the button is reset.
				if (i < 0 && bGeting) {
					Message msg = new Message();
					msg.what = 30;
					msg.arg1 = 0;
					if (handler != null)
						handler.sendMessage(msg);
				}
			}
		};

		// bGeting and leftTimes are set before start(), because the thread reads both at once and
		// would exit straight away if bGeting were still false.
		bGeting = true;
		leftTimes = times;
		t.start();
	}
	
	/**账号注册接口请求*/
	final void accountRegister()
	{
		final String mobile = edt_account_name.getText().toString().trim();
		final String psw = edt_account_pw.getText().toString().trim();
		final String vcode = edt_account_vcode.getText().toString().trim();
		// Fields are checked in order: mobile, password, code. The first empty one, after
		// trimming, shows its own message and stops the request.
		if((mobile == null) || "".equals(mobile)){
			SendToHandler(10,getString(ResourceHelper.getIdentifier(AccountRegist.this, "R.string.ml_tt_login_2")));
			return;
		}
		if((psw == null) || "".equals(psw)){
			SendToHandler(10,getString(ResourceHelper.getIdentifier(AccountRegist.this, "R.string.ml_tt_login_3")));
			return;
		}

		if ((vcode == null) || "".equals(vcode)) {
			SendToHandler(10,getString(ResourceHelper.getIdentifier(AccountRegist.this, "R.string.ml_tt_login_11")));
			return;
		}

		Thread t = new Thread() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userName", mobile);
				// The password is RSA-encrypted with the SDK's public key, and only the encrypted
				// text is sent.
				params.put("password", RSAUtils.encrypt(psw, MLSDK.getInstance().getPublicKey(), "utf-8"));
				params.put("vcode", vcode);
				final Object obj = queryUC("/Register", params);
				if (obj != null) {
					registerType = 2;
					// registerFinish reads EditTexts and starts an activity, so it is moved onto
					// the main thread instead of going through the Handler.
					runOnUiThread(new Runnable() {
						public void run() {
							registerFinish((String) obj);
						}
					});
				} else {
					SendToHandler(10,getString(ResourceHelper.getIdentifier(AccountRegist.this, "R.string.ml_tt_net_failed")));
				}
			}
		};

		t.start();
	}
	
	/**账号注册接口返回*/
	final void registerFinish(String strjson) {
		try {
			JSONObject json = new JSONObject(strjson);
			int result = json.getInt("result");
			// On result 200, Login is started with the raw reply under regSucc and the
			// credentials, and then a dialog is shown here. Any other result shows the server's
			// msg.
			if (result == 200) {
				// 跳转登录
				String username = "";
				String password = "";
				if (registerType == 2) {
					username = edt_account_name.getText().toString().trim();
					password = edt_account_pw.getText().toString().trim();
				}

				Intent intent = new Intent(AccountRegist.this, Login.class);
				intent.putExtra("regSucc", strjson);
				intent.putExtra("username", username);
				intent.putExtra("password", password);
				startActivity(intent);
				saveCurrentImage();

				
			} else {
				String strmsg = json.getString("msg");
				SendToHandler(10, strmsg);
			}

		} catch (JSONException e) {
			e.printStackTrace();

		}
	}
	
	private void saveCurrentImage() {//创建一个提示框
		CustomDialog.Builder b =new CustomDialog.Builder(this);
		// 登录界面已打开，关闭提示框时一并关闭注册界面
		DialogInterface.OnClickListener close = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		};
		b.setPositiveButton(close, close);
		
		b.create().show();
	}
	
	/**离开界面时隐藏服务条款*/
	@Override
	protected void onPause() {
		super.onPause();
			// Hides the terms row while the screen is not in the foreground; onResume shows it
			// again, and only when openService is true.
			if (serviceLinearLayout!=null && openService) {
				serviceLinearLayout.setVisibility(View.GONE);
			}
			
			
	}

	/**
	 * 再次进入Activity
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (serviceLinearLayout!=null && openService) {
			serviceLinearLayout.setVisibility(View.VISIBLE);
		}

	}
}
