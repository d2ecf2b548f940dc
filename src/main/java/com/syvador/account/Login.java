/*
 * Account-and-password login screen with remember-password, auto-login, a service-agreement tick
 * and WeChat sign-in. onCreate binds the views and restores flags and AES-encrypted credentials
 * from the "AccountInfo" preferences. It may then schedule an auto-login and process a
 * registration reply. Network logins run on worker threads that post numbered messages to handler
 * (10 toast, 11 show progress, 12 hide it, 13 parse the reply), so all UI work stays on the main
 * thread. LoginFinish parses the reply, notifies the MelreDor login callback, persists credentials
 * and closes the screen.
 */
package com.syvador.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.lorrato.sdk.utils.StringUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The back key is consumed in onKeyDown, so the screen closes only through finish() after a
 * successful login or after switching to a registration or SMS screen.
 */
public class Login extends MLBaseActivity {
	Button btn_select1;
	Button btn_select2;
	Button btn_login;
	TextView btn_toregist;
	Button btn_forgetmm;
	Button btn_modify_pw;
	EditText edt_username;
	EditText edt_psw;
	Button service_game;
	Button btn_wx_login;
	TextView btn_fw;
	TextView btn_pra;
	Button service_check;
	private IWXAPI api; // 微信登录
	static String APP_ID;// 应用ID
	/**
	 * Static reference to the most recently created Login, set in onCreate; handler case 11 checks
	 * that it is not finishing before it shows a dialog.
	 */
	public static Activity act;
	public final static String RECEIVER_ACTION_FINISH_LOGIN = "receiver_action_finish_login";

	private LinearLayout serviceLinearLayout;

	/**
	 * Set true in initLocalData and cleared only by the cancel button of the auto-login prompt;
	 * both the delayed runnable and the worker thread in autoLogin check it again.
	 */
	boolean bAutoLogin;

	boolean openService;// 是否显示服务协议
	boolean flag1;// 记住密码
	boolean flag2;// 自动登录

	SharedPreferences preferences;
	String Login_name;// 用户名
	String Login_password;// 密码

	/**
	 * Agreement tick, persisted as "flag3"; the login button requires it whenever openService is
	 * true, and the auto-login path requires it regardless of openService.
	 */
	boolean flag3 = false;

	/**
	 * Single slot shared by the auto-login prompt and the progress dialog; case 11 dismisses
	 * whatever is there before replacing it.
	 */
	Dialog loadingDialog;
	
	static {
		// Runs when the class is first initialized; if the native library cannot be found,
		// UnsatisfiedLinkError is thrown and the activity cannot start.
		System.loadLibrary("SLFunc");
	}

	/**
	 * Every control shares clickListener, which dispatches by view id, and three controls also get
	 * touchListener for their pressed-state drawables. This must run after initLoginView, because
	 * the fields are null until then.
	 */
	private void BindEvent() {
		btn_select1.setOnClickListener(clickListener);
		btn_select2.setOnClickListener(clickListener);
		btn_login.setOnClickListener(clickListener);
		btn_toregist.setOnClickListener(clickListener);
		btn_forgetmm.setOnClickListener(clickListener);
		btn_modify_pw.setOnClickListener(clickListener);
		service_game.setOnClickListener(clickListener);
		btn_wx_login.setOnClickListener(clickListener);
		btn_fw.setOnClickListener(clickListener);
		btn_pra.setOnClickListener(clickListener);
		service_check.setOnClickListener(clickListener);

		btn_modify_pw.setOnTouchListener(touchListener);
		btn_toregist.setOnTouchListener(touchListener);
		btn_login.setOnTouchListener(touchListener);
	}

	/**
	 * Handles a JSON login reply on the main thread, whether it arrives through message 13,
	 * fromRegdata or onActivityResult. Example: {"result":200,"data":{...}} reports success and
	 * closes the screen, while {"result":401,"msg":"..."} reports 401 and toasts msg. A reply that
	 * does not parse is only logged, so the screen stays open and no callback fires.
	 */
	final void LoginFinish(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);

			int resultCode = jsonObject.getInt("result");
			if (resultCode == 200) {
				if(MelreDor.getLoginCallback()!= null) {
					MelreDor.getLoginCallback().onSuccess(jsonObject.getJSONObject("data"));
				
					// The refresh token is cached only when a callback is registered and the token
					// is non-empty; the log prints *** in place of the token.
					String refreshToken = jsonObject.getJSONObject("data").optString("refreshToken");
					Log.d("MLSDK", "MLRefreshToken2222:" + (StringUtils.isNullorEmpty(refreshToken) ? "" : "***"));
					if(!StringUtils.isNullorEmpty(refreshToken))
						SLSDK.getInstance().setCache("SLRefreshToken", refreshToken);
				}
				
				// With remember-password on, both trimmed fields are AES-encrypted and stored;
				// otherwise only the password is blanked, so the username is still restored next
				// time.
				if (flag1) {
					String loginName = edt_username.getText().toString().trim();
					String passWord = edt_psw.getText().toString().trim();
					preferences.edit()
							.putString("username", encryptAccount(loginName))
							.commit();
					preferences.edit()
							.putString("password", encryptAccount(passWord))
							.commit();
				} else {
					preferences.edit().putString("password", "").commit();
				}
				finish();
			} else {
				
				if(MelreDor.getLoginCallback()!= null) {
					MelreDor.getLoginCallback().onFailure(resultCode);
				}
				
				// If msg is absent, getString throws JSONException; onFailure has then already
				// been called, but no toast appears.
				SendToHandler(10, jsonObject.getString("msg"));

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Lets worker threads request UI work; messages are handled in the order they are sent.
	 */
	final void SendToHandler(int msgid, String msgString) {
		Message msgMessage = new Message();
		msgMessage.what = msgid;
		msgMessage.obj = msgString;
		if (handler != null) {
			handler.sendMessage(msgMessage);
		}

	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * main looper and may touch views and dialogs.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 10:// 提示信息
				Toast.makeText(Login.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 11:
				if (loadingDialog != null)
					loadingDialog.dismiss();
				// act may already be finishing, for example after LoginFinish called finish(); in
				// that case no new dialog is shown.
				if (act != null && !act.isFinishing()) {
					loadingDialog = LoadingDialog
							.createLoadingDialog(
									Login.this,
									Login.this
											.getString(ResourceHelper
													.getIdentifier(
															Login.this,
															"R.string.ml_tt_login_1")),
									null, null);
					loadingDialog.show();
				}
				break;
			case 12:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				break;
			case 13:
				LoginFinish(msg.obj.toString());
				break;

			}

		}

	};

	/**
	 * On any exception this returns an empty string, and that empty string is what gets stored.
	 */
	private String encryptAccount(String value) {
		try {
			AESEncode aesEncode = new AESEncode();
			return aesEncode.encrypt(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";

	}

	/**
	 * Sends the same request as doLogin, using the Login_name and Login_password restored in
	 * initLocalData. bAutoLogin is checked again on the worker thread, so a cancel pressed late
	 * still stops the request.
	 */
	final void autoLogin() {

		new Thread() {
			public void run() {
				if (bAutoLogin) {

					Map<String, String> params = new HashMap<String, String>();
					params.put("channelId", Integer.toString(SLSDK.getInstance().getCurrChannel()));
					params.put("userName", Login_name);
					// The password is RSA-encrypted with the SDK public key before sending;
					// userName is sent as typed.
					params.put("password", RSAUtils.encrypt(Login_password, SLSDK.getInstance().getPublicKey(), "utf-8"));

					Map<String, String> httpHeaders = SLHttpUtils.getHeaderParams();
					// The signature covers params and the headers as returned by getHeaderParams,
					// so X-App-Sign must be added after signing.
					String Sign = SLHttpUtils.Sign(params, httpHeaders, SLSDK.getInstance().getAppKey());
					httpHeaders.put("X-App-Sign", Sign);

					// Message 11 is posted before the blocking POST and 12 is posted last on every
					// path, so the progress dialog closes after the reply or error toast has been
					// queued.
					SendToHandler(11, getString(ResourceHelper.getIdentifier(Login.this, "R.string.ml_tt_login_1")));

					// sendPost blocks this worker thread; on success the body is read from
					// HttpProxy.getResult() and parsed later on the main thread.
					boolean result = HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/Login", params, httpHeaders);
					if (result) {
						SendToHandler(13, HttpProxy.getResult());
					} else {
						
						// A transport failure reports -1 to the callback; LoginFinish instead
						// passes the server's own result code.
						if(MelreDor.getLoginCallback() != null) {
							MelreDor.getLoginCallback().onFailure(-1);
						}
						
						SendToHandler(10, getString(ResourceHelper.getIdentifier(Login.this, "R.string.ml_tt_login_7")));
					}
					SendToHandler(12, null);

				}
			}
		}.start();

	}

	/**
	 * Reverses encryptAccount; on any exception it returns an empty string, so an unreadable
	 * stored value behaves like no saved credential.
	 */
	private String dec(String value) {
		AESEncode aesEncode = null;
		try {
			aesEncode = new AESEncode();
			return aesEncode.decrypt(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Runs the login POST for the given credentials on a new thread, using the same message
	 * sequence as autoLogin: 11, then 13 or 10, then 12.
	 */
	final void doLogin(final String username, final String password) {
		new Thread() {
			public void run() {

				Map<String, String> params = new HashMap<String, String>();
				params.put("channelId", Integer.toString(SLSDK.getInstance().getCurrChannel()));
				params.put("userName", username);
				params.put("password", RSAUtils.encrypt(password, SLSDK.getInstance().getPublicKey(), "utf-8"));
	
				Map<String, String> httpHeaders = SLHttpUtils.getHeaderParams();
				String Sign = SLHttpUtils.Sign(params, httpHeaders, SLSDK.getInstance().getAppKey());
				httpHeaders.put("X-App-Sign", Sign);
	
				SendToHandler(11, getString(ResourceHelper.getIdentifier(Login.this, "R.string.ml_tt_login_1")));
	
				boolean result = HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/Login", params, httpHeaders);
				if (result) {
					SendToHandler(13, HttpProxy.getResult());
				} else {
					
					if(MelreDor.getLoginCallback() != null) {
						MelreDor.getLoginCallback().onFailure(-1);
					}
					
					SendToHandler(10, getString(ResourceHelper.getIdentifier(Login.this, "R.string.ml_tt_login_7")));
				}
	
				SendToHandler(12, null);
			}
		}.start();

	}

	/**
	 * When the launching intent carries regSucc, the fields are filled and the reply is processed
	 * at once; a result of 200 finishes the activity. savedInstanceState is not read.
	 */
	private void fromRegdata(Bundle savedInstanceState) {
		Intent intentp = getIntent();
		// 如果注冊數據回傳
		if (intentp.getStringExtra("regSucc") != null) {
			String regSucc = intentp.getStringExtra("regSucc");
			edt_username.setText(intentp.getStringExtra("username"));
			edt_psw.setText(intentp.getStringExtra("password"));
			LoginFinish(regSucc);
			SendToHandler(
					10,
					getString(ResourceHelper.getIdentifier(this,
							"R.string.ml_tt_login_4")));
		}
	}

	/**
	 * Restores flags and credentials and updates the checkboxes, so initLoginView must have run
	 * first. Defaults: remember and auto-login on, agreement off, service row shown.
	 */
	private void initLocalData() {
		preferences = getSharedPreferences("AccountInfo", MODE_PRIVATE);
		flag1 = preferences.getBoolean("flag1", true);
		flag2 = preferences.getBoolean("flag2", true);
		serviceLinearLayout.setVisibility(View.GONE);
		// The agreement tick is restored from "flag3", which clicks (and the init flag 2048) store.
		flag3 = preferences.getBoolean("flag3", false);
		openService = preferences.getBoolean("showServiceView", true);
		if (!openService) {
			serviceLinearLayout.setVisibility(View.GONE);
		} else {
			serviceLinearLayout.setVisibility(View.VISIBLE);
		}

		// 开启短信登录时切换按钮文字
		if("true".equals(SLSDK.getInstance().getSDKParams().getString("zhuanduanbao"))){
			btn_toregist.setText("短信登录");
		}
		
		if (flag3) {
			service_check.setBackgroundResource(ResourceHelper.getIdentifier(
					this, "R.drawable.ml_tt_check_2"));
		} else {
			service_check.setBackgroundResource(ResourceHelper.getIdentifier(
					this, "R.drawable.ml_tt_check_1"));
		}

		// 如果記住了密碼,执行自动登录流程
		Login_name = dec(preferences.getString("username", "").trim());
		Login_password = dec(preferences.getString("password", "").trim());
		// The username is always restored into its field, while the password is shown only when
		// remember-password is on.
		edt_username.setText(Login_name);
		// Set before the checks below; only the prompt's cancel button clears it afterwards.
		bAutoLogin = true;

		if (flag1) {
			btn_select1.setBackgroundResource(ResourceHelper.getIdentifier(
					Login.this, "R.drawable.ml_tt_check_2"));
			edt_psw.setText(Login_password);

			// 记住密码并且开启自动登录
			if (flag2) {
				btn_select2.setBackgroundResource(ResourceHelper
						.getIdentifier(Login.this,
								"R.drawable.ml_tt_check_2"));

				// Auto-login needs remember and auto-login both ticked, plus a non-empty stored
				// name and a non-empty stored password.
				if (Login_name != null && !"".equals(Login_name)) {

					if (Login_password != null && !"".equals(Login_password)) {

						if ("".equals(Login_password)) {
							return;
						}

						// The prompt's cancel button turns auto-login off and commits flag2=false,
						// so later launches show the normal form instead.
						loadingDialog = LoadingDialog
								.createLoadingDialog(
										this,
										getString(ResourceHelper
												.getIdentifier(
														this,
														"R.string.ml_tt_login_5")),
										getString(ResourceHelper
												.getIdentifier(
														this,
														"R.string.ml_tt_login_6")),
										new OnClickListener() {

											@Override
											public void onClick(View v) {
												bAutoLogin = false;
												preferences
														.edit()
														.putBoolean("flag2",
																false).commit();
												btn_select2
														.setBackgroundResource(ResourceHelper
																.getIdentifier(
																		Login.this,
																		"R.drawable.ml_tt_check_1"));
												if (loadingDialog != null
														&& loadingDialog
																.isShowing()) {
													loadingDialog.dismiss();
												}
											}
										});
						// This runs only when the agreement box is ticked.
						if (flag3) {
							loadingDialog.show();
							
							// The user has 1500 ms to press cancel; after that the prompt closes,
							// and autoLogin starts only if bAutoLogin is still true.
							new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										if (loadingDialog != null
												&& loadingDialog.isShowing()) {
											loadingDialog.dismiss();
										}

										if (bAutoLogin) {
											autoLogin();
										}
									}
								}, 1500);
						}
					}
				}
			} else {
				btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(
						Login.this, "R.drawable.ml_tt_check_1"));
			}
		} else {
			btn_select1.setBackgroundResource(ResourceHelper.getIdentifier(
					Login.this, "R.drawable.ml_tt_check_1"));
			btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(
					Login.this, "R.drawable.ml_tt_check_1"));
		}

	}

	/**
	 * Resolves views by resource name through ResourceHelper; both remember boxes start ticked
	 * here and are corrected in initLocalData.
	 */
	private void initLoginView() {
		edt_username = (EditText) findViewById(ResourceHelper.getIdentifier(
				this, "R.id.edt_general_name"));
		edt_psw = (EditText) findViewById(ResourceHelper.getIdentifier(this,
				"R.id.edt_psw"));
		btn_select1 = (Button) findViewById(ResourceHelper.getIdentifier(this,
				"R.id.btn_select1"));
		btn_select2 = (Button) findViewById(ResourceHelper.getIdentifier(this,
				"R.id.btn_select2"));
		btn_select1.setBackgroundResource(ResourceHelper.getIdentifier(this,
				"R.drawable.ml_tt_check_2"));
		btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(this,
				"R.drawable.ml_tt_check_2"));
		btn_login = (Button) findViewById(ResourceHelper.getIdentifier(this,
				"R.id.btn_login"));
		btn_toregist = (TextView) findViewById(ResourceHelper.getIdentifier(
				this, "R.id.btn_toregist"));
		btn_forgetmm = (Button) findViewById(ResourceHelper.getIdentifier(this,
				"R.id.btn_forgetmm"));
		btn_modify_pw = (Button) findViewById(ResourceHelper.getIdentifier(
				this, "R.id.btn_modify_pw"));
		service_game = (Button) findViewById(ResourceHelper.getIdentifier(this,
				"R.id.btn_user_service"));
		btn_wx_login = (Button) findViewById(ResourceHelper.getIdentifier(this,
				"R.id.btn_wx_login"));

		serviceLinearLayout = (LinearLayout) findViewById(ResourceHelper
				.getIdentifier(this, "R.id.ml_login_layout_service"));
		service_check = (Button) findViewById(ResourceHelper.getIdentifier(
				this, "R.id.ml_login_btn_sel_service"));
		btn_fw = (TextView) findViewById(ResourceHelper.getIdentifier(this,
				"R.id.ml_login_btn_sel_service_fw"));
		btn_pra = (TextView) findViewById(ResourceHelper.getIdentifier(this,
				"R.id.ml_login_btn_sel_service_pra"));
	}

	/**
	 * Every branch returns, so at most one action runs per click.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Unticking remember-password also clears auto-login, and ticking auto-login also
			// ticks remember, so after any click flag2 true implies flag1 true. Each flag is
			// committed immediately.
			if (v.getId() == btn_select1.getId()) {
				try {
					if (flag1) {
						btn_select1.setBackgroundResource(ResourceHelper
								.getIdentifier(Login.this,
										"R.drawable.ml_tt_check_1"));
						btn_select2.setBackgroundResource(ResourceHelper
								.getIdentifier(Login.this,
										"R.drawable.ml_tt_check_1"));
						flag1 = false;
						flag2 = false;
						preferences.edit().putBoolean("flag1", flag1).commit();
						preferences.edit().putBoolean("flag2", flag2).commit();
					} else {
						btn_select1.setBackgroundResource(ResourceHelper
								.getIdentifier(Login.this,
										"R.drawable.ml_tt_check_2"));
						flag1 = true;
						preferences.edit().putBoolean("flag1", flag1).commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			} else if (v.getId() == btn_select2.getId()) {
				try {
					if (flag2) {
						btn_select2.setBackgroundResource(ResourceHelper
								.getIdentifier(Login.this,
										"R.drawable.ml_tt_check_1"));
						flag2 = false;
						preferences.edit().putBoolean("flag2", flag2).commit();
					} else {
						btn_select1.setBackgroundResource(ResourceHelper
								.getIdentifier(Login.this,
										"R.drawable.ml_tt_check_2"));
						btn_select2.setBackgroundResource(ResourceHelper
								.getIdentifier(Login.this,
										"R.drawable.ml_tt_check_2"));
						flag1 = true;
						flag2 = true;
						preferences.edit().putBoolean("flag1", flag1).commit();
						preferences.edit().putBoolean("flag2", flag2).commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			} else if (v.getId() == btn_login.getId()) {
				// The agreement is demanded only when the service row is enabled, and this check
				// comes before the fast-click guard, so the warning shows on every tap.
				if (openService) {
					if (!flag3) {
						SendToHandler(10, getString(ResourceHelper
								.getIdentifier(Login.this,
										"R.string.sl_login_service_noageree_server")));
						return;
					}
				}

				if (SLSdkUtils.isFastClick()) {
					return;
				}

				// Fields are trimmed, so input made only of spaces counts as empty and is rejected
				// with its own toast.
				Login_name = edt_username.getText().toString().trim();
				Login_password = edt_psw.getText().toString().trim();

				if (Login_name == null || "".equals(Login_name)) {

					SendToHandler(10, getString(ResourceHelper.getIdentifier(
							Login.this, "R.string.ml_tt_login_2")));
					return;
				}

				if (Login_password == null || "".equals(Login_password)) {

					SendToHandler(10, getString(ResourceHelper.getIdentifier(
							Login.this, "R.string.ml_tt_login_3")));
					return;
				}
				
				
				doLogin(Login_name, Login_password);
				
				return;

			} 
			else if (v.getId() == btn_toregist.getId()) {
				// When the zhuanduanbao param is "true", this button opens SmsLogin; otherwise the
				// litmitFastRegister cache value chooses AccountRegist or GeneralRegist. Both
				// paths finish this screen.
				if("true".equals(SLSDK.getInstance().getSDKParams().getString("zhuanduanbao"))){
					btn_toregist.setText("短信登录");
					Intent intent = new Intent(Login.this, SmsLogin.class);
					startActivity(intent);
					overridePendingTransition(0, 0);
					finish();
				} else {
					Intent intent;
					
					if("true".equals(SLSDK.getInstance().getCache("litmitFastRegister")))
						intent = new Intent(Login.this, AccountRegist.class);
					else
						intent = new Intent(Login.this, GeneralRegist.class);
					
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				}
				return;
			}

			else if (v.getId() == btn_forgetmm.getId()) {
				// Request code 1; the result arrives in onActivityResult, which looks only at the
				// result code.
				Intent intent = new Intent(Login.this, FindPassword.class);
				startActivityForResult(intent, 1);
				return;
			}

			else if (v.getId() == btn_modify_pw.getId()) {
				Intent intent = new Intent(Login.this, MotifyPassword.class);
				startActivityForResult(intent, 1);
				return;
			}

			else if (v.getId() == service_game.getId()) {
				Intent intent = new Intent(Login.this, ServiceGame.class);
				startActivity(intent);
				overridePendingTransition(0, 0);
				return;
			}

			else if (v.getId() == btn_wx_login.getId()) {
				// APP_ID is set in onCreate, and when it is empty the button is hidden there.
				if (APP_ID != null) {
					toWXLogin();// 微信登录
				} else {
					Toast.makeText(Login.this, "请检查微信appid是否正确", Toast.LENGTH_LONG).show();
				}

				return;
			} else if (v.getId() == btn_fw.getId()) {
				Intent intent = new Intent(Login.this, ServiceGame.class);
				intent.putExtra("from", "service");
				startActivity(intent);
				overridePendingTransition(0, 0);
				return;
			} else if (v.getId() == btn_pra.getId()) {
				Intent intent = new Intent(Login.this, ServiceGame.class);
				intent.putExtra("from", "privacy");
				startActivity(intent);
				overridePendingTransition(0, 0);
				return;
			} else if (v.getId() == service_check.getId()) {
				try {
					if (flag3) {
						service_check
								.setBackgroundResource(ResourceHelper
										.getIdentifier(
												Login.this,
												"R.drawable.ml_tt_check_1"));
						flag3 = false;

						preferences.edit().putBoolean("flag3", false).commit();

					} else {
						service_check
								.setBackgroundResource(ResourceHelper
										.getIdentifier(
												Login.this,
												"R.drawable.ml_tt_check_2"));
						flag3 = true;

						preferences.edit().putBoolean("flag3", true).commit();

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}

		}
	};

	/**
	 * Swaps between pressed and normal drawables. Returning false leaves the event unconsumed, so
	 * the click listener still fires. Only the modify and register buttons also reset on
	 * ACTION_CANCEL.
	 */
	private OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (v.getId() == btn_login.getId()) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_tt_reg_2"));
				}
				
				if (event.getAction() == MotionEvent.ACTION_UP){
					v.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_tt_reg_1"));
				}
			} else if (v.getId() == btn_modify_pw.getId() || v.getId() == btn_toregist.getId()) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(ResourceHelper
							.getIdentifier(Login.this,
									"R.drawable.ml_tt_reg_change_2"));

				}
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {

					v.setBackgroundResource(ResourceHelper.getIdentifier(Login.this,
							"R.drawable.ml_tt_reg_change_1"));
				}

			}

			return false;
		}
	};

	/**
	 * Returns str unchanged if the named encoding is not supported.
	 */
	private String urlEncode(String str, String enc) {
		try {
			return URLEncoder.encode(str, enc);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 15 is handled, whatever the request code. data is then expected to
		// carry regSucc, username and password extras, and a 200 reply finishes this screen.
		if (resultCode == 15) {
			Bundle dataBundle = data.getExtras();
			String regSucc = dataBundle.getString("regSucc");
			edt_username.setText(dataBundle.getString("username"));
			edt_psw.setText(dataBundle.getString("password"));
			LoginFinish(regSucc);
			SendToHandler(10, getString(ResourceHelper.getIdentifier(this,
					"R.string.ml_tt_login_4")));
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(ResourceHelper.getIdentifier(this,
					"R.layout.ml_tt_login"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		act = this;

		try {
			initLoginView();
			BindEvent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// initLocalData sits outside the try and needs the views bound above; fromRegdata follows
		// it, so registration data overrides the restored fields.
		initLocalData();

		fromRegdata(savedInstanceState);

		try {
			// A non-empty weixin_AppId shows the WeChat button and registers the app with the
			// WeChat SDK; an empty value hides the button.
			APP_ID = SLSDK.getInstance().getSDKParams().getString("weixin_AppId");

			if (APP_ID != null && APP_ID.length() > 0) {
				btn_wx_login.setVisibility(View.VISIBLE);
				api = WXAPIFactory.createWXAPI(this, APP_ID, true);
				api.registerApp(APP_ID);
			} else {
				btn_wx_login.setVisibility(View.GONE);
			}

		} catch (Exception e) {

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a dialog that is still showing, such as the progress dialog when finish() ran
		// before message 12 was handled.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

	}

	/**
	 * Returning true consumes the back press, so it cannot close the login screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {

		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (serviceLinearLayout != null) {
			// The service row is hidden while paused and shown again on resume, but only when
			// openService is true.
			if (openService) {
				serviceLinearLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (serviceLinearLayout != null) {
			if (openService) {
				serviceLinearLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 微信登录
	 */
	public void toWXLogin() {
		// api exists only when onCreate found a non-empty app id; repeated taps are dropped by
		// isFastClick.
		if (SLSdkUtils.isFastClick()) {

			return;
		}

		// Without the WeChat app installed, a toast is shown and a download page opens in a
		// browser instead of sending the request.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(this, "未安裝微信,請安裝后重試", Toast.LENGTH_SHORT).show();
			Uri uri = Uri
					.parse("http://weixin.qq.com/cgi-bin/readtemplate?uin=&stype=&promote=&fr=www.baidu.com&lang=zh_CN&ADTAG=&check=false&t=weixin_download_method&sys=android&loc=weixin,android,web,0");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			return;
		}
		// Sends an authorization request with scope snsapi_userinfo and the fixed state
		// wechat_sdk.
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk";
		api.sendReq(req);

	}
}
