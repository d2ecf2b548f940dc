/*
 * Drives a password reset by verification code: the user asks for a code sent to their account
 * name, then submits the code with a new password. Each network call runs on its own worker thread
 * and reports back through SendToHandler, whose numbered messages the handler runs on the main
 * thread to show toasts and loading dialogs, update the code button or handle server replies. A
 * 60-second resend countdown lives in leftTimes and bGeting, is ticked down by a separate thread,
 * and is saved to SharedPreferences on destroy so a reopened screen resumes it.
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

public class FindPassword extends MLBaseActivity {
	private EditText mRetUsernameEdt, mRetPasswordEdt, mRetVcodeEdt;
	Button mBackBtn, mMotifypw, mRetSubmitBtn, mGetVcodeBtn;
	Activity act = null;
	Dialog loadingDialog;
	/**
	 * Seconds left in the resend countdown; the countdown thread decrements it, and the request
	 * paths set it to 1 to end the countdown on the next tick.
	 */
	int leftTimes;
	/**
	 * True while the countdown runs; it blocks new code requests and is cleared only by
	 * ShowBtnState(0).
	 */
	boolean bGeting;
	private SharedPreferences preferences;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_tt_pw_retrieve"));
		act = this;
		
		InitCtrls();
		BindEvent();
		
		// The saved value is the end time in epoch milliseconds, or 0 when no countdown was
		// running. For example, a stored end 30500 ms ahead gives leftMillis 30500, and (int)
		// 30500 / 1000 resumes at 30 seconds. A past or zero value gives a negative difference and
		// is skipped.
		preferences = getSharedPreferences("AccountInfo", MODE_PRIVATE);
		// resume a verification code countdown still running from before
		long leftMillis = preferences.getLong("vCodeLeftTimePw", 0) - System.currentTimeMillis();
        if(leftMillis > 0) {
        	setVcodeBtnState((int) leftMillis/1000);
        }
	}
	
	protected void onDestroy(){
		super.onDestroy();
		// Stores an absolute end time, not the remaining seconds, so time spent away still counts:
		// 42 seconds left is saved as now + 42000.
		if(bGeting)
			preferences.edit().putLong("vCodeLeftTimePw", System.currentTimeMillis() + leftTimes*1000).commit();
		else
			preferences.edit().putLong("vCodeLeftTimePw", 0).commit();
	}
	
	private void BindEvent(){
		mBackBtn.setOnClickListener(OCL);
		mMotifypw.setOnClickListener(OCL);
		mRetSubmitBtn.setOnClickListener(OCL);
		mGetVcodeBtn.setOnClickListener(OCL);
		mMotifypw.setOnTouchListener(OTL);
		mRetSubmitBtn.setOnTouchListener(OTL);
	}

	private void InitCtrls() {
		mBackBtn = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_backto_login"));
		mMotifypw = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_find_pw"));
		mRetSubmitBtn = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_retrieve_submit"));
		mGetVcodeBtn = (Button)findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_getVcode"));
		
		mRetUsernameEdt = (EditText)findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_retrieve_username"));
		mRetPasswordEdt = (EditText)findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_retrieve_pw"));
		mRetVcodeEdt = (EditText)findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_pw_vcode"));
	}
	
	/**
	 * Created on the main thread during field setup, so handleMessage runs there. Worker threads
	 * must go through it for any view or toast work.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:// show toast
				Toast.makeText(FindPassword.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 11:// showDefLoading
				// Any earlier dialog is dismissed first so a second loading message replaces it
				// rather than stacking. A new one is not shown once the activity is finishing.
				if (loadingDialog != null)
					loadingDialog.dismiss();
				if (act != null && !act.isFinishing()) {
					loadingDialog = LoadingDialog.createLoadingDialog(FindPassword.this, msg.obj.toString(), null, null);
					loadingDialog.show();
				}
				break;
			case 12://dismiss loading
				if (loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				break;
			case 14://ShowBtnState
				ShowBtnState(Integer.parseInt(msg.obj.toString()));
				break;
			case 16://GetVcodeFinish
				GetVcodeFinish(msg.obj.toString());
				break;
			case 17:
			// Code 17 falls through, so it is handled exactly like 18.
			case 18://SetPwFinish
				SetPwFinish(msg.obj.toString());
				break;
			default:
				break;
			}
			
		}

	};
	private View.OnClickListener OCL = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == mBackBtn.getId()) {
				finish();
			} else if(v.getId() == mMotifypw.getId()){
				Intent intent = new Intent();
				intent.setClass(FindPassword.this, MotifyPassword.class);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			} else if (v.getId() == mRetSubmitBtn.getId()) {
				// Quick repeated taps are dropped, so a double tap does not send two requests.
				if (SLSdkUtils.isFastClick())
                    return;
				SubmitRetPassword();
			} else if (v.getId() == mGetVcodeBtn.getId()) {
				if (SLSdkUtils.isFastClick())
                    return;
				GetVcode();
			}
		}
	};
	private View.OnTouchListener OTL = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (v.getId()==mBackBtn.getId()) {
				if(event.getAction()==MotionEvent.ACTION_DOWN) 
					v.setBackgroundResource(ResourceHelper.getIdentifier(FindPassword.this, "R.drawable.ml_tt_back_2"));
				if(event.getAction()!=MotionEvent.ACTION_UP)
					return false;
				v.setBackgroundResource(ResourceHelper.getIdentifier(FindPassword.this, "R.drawable.ml_tt_back_1"));
			} else if(v.getId()==mRetSubmitBtn.getId()){
				if(event.getAction()==MotionEvent.ACTION_DOWN) 
					v.setBackgroundResource(ResourceHelper.getIdentifier(FindPassword.this, "R.drawable.ml_tt_reg_2"));
				if(event.getAction()!=MotionEvent.ACTION_UP&&event.getAction()!=MotionEvent.ACTION_CANCEL)
					return false;
				v.setBackgroundResource(ResourceHelper.getIdentifier(FindPassword.this, "R.drawable.ml_tt_reg_1"));
			} else if(v.getId()==mMotifypw.getId()) {
				if(event.getAction()==MotionEvent.ACTION_DOWN) 
					v.setBackgroundResource(ResourceHelper.getIdentifier(FindPassword.this, "R.drawable.ml_tt_reg_change_2"));
				if(event.getAction()!=MotionEvent.ACTION_UP&&event.getAction()!=MotionEvent.ACTION_CANCEL)
					return false;
				v.setBackgroundResource(ResourceHelper.getIdentifier(FindPassword.this, "R.drawable.ml_tt_reg_change_1"));
			} else
				return false;
			
			return false;
		}
	};

	

	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed and does nothing, so this screen closes only through
        // the back button or a successful reset.
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	
	/**
	 * Parses the reply to the reset request. A result of 200 shows the success string and closes
	 * the screen; any other result shows the server's msg. Unparseable JSON only prints a stack
	 * trace, so the user gets no message.
	 */
	final void SetPwFinish(String param) {
		try {
			JSONObject jObj = new JSONObject(param);
			int result = jObj.getInt("result");
			if(result ==200)
			{
				SendToHandler(10, this.getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_20")));
				finish();
			}
			else
				SendToHandler(10, jObj.getString("msg"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Lets worker threads pass a code and a string to the main thread; obj is read back with
	 * toString() by the cases that use it.
	 */
	final void SendToHandler(int code, String param) {
		Message m = new Message();
		m.what = code;
		m.obj = param;
		if(handler != null)
			handler.sendMessage(m);
	}
	
	
	/**
	 * Inputs are read and trimmed on the main thread before the worker starts. The fields are
	 * checked in order: username, password, code. The first empty one, including one of only
	 * spaces, shows its message and stops the submit.
	 */
	final void SubmitRetPassword(){
		final String userName = mRetUsernameEdt.getText().toString().trim();
		final String Password = mRetPasswordEdt.getText().toString().trim();
		final String vCode = mRetVcodeEdt.getText().toString().trim();
		if(userName == null || "".equals(userName)) {
			SendToHandler(10, this.getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_14")));
			return;
		}
		if(Password == null || "".equals(Password)) {
			SendToHandler(10, this.getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_15")));
			return;
		}
		if(vCode == null || "".equals(vCode)) {
			SendToHandler(10, this.getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_16")));
			return;
		}
		
		Thread tempThread = new Thread()
		{
			public void run() {

				Map<String, String> map = new HashMap<String, String>();
				map.put("channelId", Integer.toString(SLSDK.getInstance().getCurrChannel()));
	        	map.put("userName", userName);
	        	map.put("vcode", vCode);
	        	// The new password is sent only in its RSA-encrypted form, under the key
	        	// npassword.
	        	String enpassword = RSAUtils.encrypt(Password, SLSDK.getInstance().getPublicKey(), "utf-8");
	        	map.put("npassword", enpassword);

	        	Map<String, String> header = SLHttpUtils.getHeaderParams();
	        	// The signature is computed over the body and the headers before X-App-Sign is
	        	// added, so it never covers itself.
	        	String sign = SLHttpUtils.Sign(map, header, SLSDK.getInstance().getAppKey());
	        	header.put("X-App-Sign", sign);
	        	SendToHandler(11, FindPassword.this.getString(ResourceHelper.getIdentifier(FindPassword.this, "R.string.ml_tt_login_9")));
		        // Either branch is followed by code 12, so the loading dialog closes after both
		        // success and failure.
		        if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/ResetPassword", map, header))  
		        	SendToHandler(18, HttpProxy.getResult());  
		        else  
		        	SendToHandler(10, FindPassword.this.getString(ResourceHelper.getIdentifier(FindPassword.this, "R.string.ml_tt_login_17")));  
		        SendToHandler(12, null);
			};
		};
		
		tempThread.start();
	}
	
	/**
	 * A positive state shows the remaining seconds through the left_times format string. Zero
	 * restores the normal button and clears bGeting, the only place that re-enables code requests.
	 */
	final void ShowBtnState(int state) {
		if(state>0) {
			mGetVcodeBtn.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_yzm_2"));
			mGetVcodeBtn.setTextColor(Color.rgb(255, 255, 255));
			String text = this.getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_left_times"));
			mGetVcodeBtn.setText(String.format(text, state));
		} else {
			mGetVcodeBtn.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_yzm_1"));
			mGetVcodeBtn.setText(this.getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_get_vercode")));
			bGeting = false;
		}
	}
	
	/**
	 * A non-200 result sets leftTimes to 1, so the countdown thread's next pass drops it to 0,
	 * sends ShowBtnState(0) and lets the user retry at once. The server's msg is shown whatever
	 * the result.
	 */
	final void GetVcodeFinish(String param){
		try {
			JSONObject jObj = new JSONObject(param);
			int result = jObj.getInt("result");
			if(result != 200)
			{
				leftTimes = 1;
			}
			SendToHandler(10, jObj.getString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
		
	
	final void GetVcode() {
		
		// A running countdown means a code was just requested, so the tap is ignored.
		if(bGeting) return;

		final String Username = mRetUsernameEdt.getText().toString().trim();
		if(Username == null || "".equals(Username)) {
			SendToHandler(10, this.getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_12")));
			return;
		}
		
		// The countdown starts before the request is sent, so the button is locked at once and
		// cannot queue a second request while this one is in flight.
		setVcodeBtnState(60);
		
		Thread tempThread = new Thread()  
	    {  
	        public void run() {  
	        	Map<String, String> map = new HashMap<String, String>();  
	        	map.put("channelId", Integer.toString(SLSDK.getInstance().getCurrChannel()));
	        	map.put("sendTo", Username);
	        	// sysType marks this code as one for a password reset.
	        	map.put("sysType", "Reset");
	        	Map<String, String> header = SLHttpUtils.getHeaderParams();
	        	String sign = SLHttpUtils.Sign(map, header, SLSDK.getInstance().getAppKey());
	        	header.put("X-App-Sign", sign);
	        	SendToHandler(11, FindPassword.this.getString(ResourceHelper.getIdentifier(FindPassword.this, "R.string.ml_tt_login_18")));
		        if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/SendVerifyCode", map, header))  
		            SendToHandler(16, HttpProxy.getResult());  
		        else  {
		        	SendToHandler(10, FindPassword.this.getString(ResourceHelper.getIdentifier(FindPassword.this, "R.string.ml_tt_login_19")));
		        	// A failed post cuts the countdown short the same way a non-200 reply does in
		        	// GetVcodeFinish.
		        	leftTimes = 1;
		        }
		        SendToHandler(12, null);
	        }  
	    };  
	    tempThread.start();  
	}
	
	private void setVcodeBtnState(int left) {

		// While a countdown is running, a second request is ignored, so two threads never
		// decrement leftTimes together. Under a second left, there is nothing to count down.
		if(bGeting || left <= 0) return;

		leftTimes = left;
		bGeting = true;
		// Each pass decrements and then posts the new value before sleeping one second. Starting
		// at 60, the button shows 59 down to 0, and the final 0 resets it through ShowBtnState.
		new Thread(){
			public void run() {
				while(leftTimes>0){
					leftTimes--;
					SendToHandler(14, Integer.toString(leftTimes));
					SystemClock.sleep(1000);
				}
			};
		}.start();
	}
}
