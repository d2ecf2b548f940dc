/*
 * Runs the SDK login entry as a shared singleton, with its state held in static fields for the
 * login listener, the auto-login flags, the loading dialog and the last click time. Login either
 * resumes a session from a cached refresh token or opens the Login activity. On the auto path,
 * autoLogin shows a loading dialog on the UI thread and waits 1500 ms before calling requestLogin.
 * requestLogin posts the token to /AutoLogin on a background thread. A 200 reply stores the new
 * token and reaches the listener; any other outcome falls back to startActivity.
 */
package com.syvador.account;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.syvador.utils.HttpProxy;
import com.syvador.utils.LoadingDialog;
import com.syvador.utils.ResourceHelper;
import com.lorrato.sdk.SLSDK;
import com.lorrato.sdk.utils.SLHttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MelreDor {
	private static MelreDor instance;
	
	//上次点击时间，防止快速点击
	private static long lastClickTime = 0;  
	
	//判断登录界面是否在最上层
	private boolean  isTopActivity() {
		// With no SDK context the check reports false, so Login goes ahead.
		if(SLSDK.getInstance().getContext() == null){
			return false;
		}
		ActivityManager am = (ActivityManager) SLSDK.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Only the topmost task is inspected, and any class name containing the Login path counts
		// as on top.
		List<RunningTaskInfo> tasks = am.getRunningTasks(1);
		RunningTaskInfo runningTaskInfo = tasks.get(0);
		ComponentName componentName = runningTaskInfo.topActivity;
		String className=componentName.getClassName();
		Log.d("classname", "isTopActivity = "+className);
		boolean isTop = false;
		if(className.contains("com.syvador.account.Login")) {
			isTop = true;
		}
		Log.d("classname", "isTop = "+isTop);
		return isTop;
	}
	
	/**
	 * lastClickTime is updated on every call, even a rejected one, so taps at 0, 600 and 1700 ms
	 * give false, true, false, because each gap is measured from the previous call.
	 */
	public static boolean isFastClick() {  
        long time = System.currentTimeMillis();     
        boolean isFast = time - lastClickTime < 1000;  
        lastClickTime = time;  
        return isFast;
   } 
	
	/**
	 * Created lazily on first call and reused after that.
	 */
	public static MelreDor getInstance(){
		if(instance == null){
			instance = new MelreDor();
		}
		return instance;
	}
	
	public static OnLoginListener getLoginCallback(){
		return loginCallBack;
	}
	
	public void Login(Activity activity, OnLoginListener call){
		if(activity==null){
			Log.e("MLSDK", "MGame login activity is null");
			return;
		}
		
		// While an auto-login request is in flight, further Login calls are dropped.
		if (isAutoLogining)
			return;
		
		// Skipping when the Login activity is already on top avoids stacking a second login
		// screen.
		if(!isTopActivity()){
			if(isFastClick()){return;}
			
			loginCallBack = call;
			String mlRefreshToken=SLSDK.getInstance().getCache("SLRefreshToken");
	    	Log.d("MLSDK", "MLRefreshToken exists:"+(mlRefreshToken!=null));
			// A token of five characters or fewer, such as "abc", is treated as absent and opens
			// manual login.
			if(mlRefreshToken!=null&&mlRefreshToken.length()>5){
				autoLogin= true;
				autoLogin(activity);
			}else{
				autoLogin= false;	
		    	startActivity(activity);
			}
		}	
	}
	
	static void requestLogin(final Activity activity)
	{
		// The network call runs off the UI thread, and nothing happens if the dialog button has
		// already cleared autoLogin.
		new Thread(){
			public void run() {
				if(autoLogin){
					// Set before the request so that concurrent Login calls and the dialog button
					// see it in flight.
					isAutoLogining=true;
					Map<String, String> protocolParams = new HashMap<String, String>();
					protocolParams.put("channelId", Integer.toString(SLSDK.getInstance().getCurrChannel()));
					protocolParams.put("refreshToken", SLSDK.getInstance().getCache("SLRefreshToken"));
					
					Map<String, String> headParams = SLHttpUtils.getHeaderParams();
					// The signature covers both maps with the app key, so every body and header
					// value must be in place before this line.
					headParams.put("X-App-Sign", SLHttpUtils.Sign(protocolParams, headParams, SLSDK.getInstance().getAppKey()));
					
					if(HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/AutoLogin", protocolParams, headParams)){
						JSONObject obj = null;
						try {
							obj = new JSONObject(HttpProxy.getResult());
							
							if(obj.getInt("result")!=200){
								isAutoLogining=false;
								startActivity(activity);
								return;
							}
							// From here obj is the inner data object, and that object is what the
							// listener receives.
							obj=obj.getJSONObject("data");
							// optString yields an empty string when the key is missing, and that
							// empty value is then stored as the cached token.
							String solnomex=obj.optString("refreshToken");
							isAutoLogining=false;
							obj.put("solnomex", "solnomex");
							SLSDK.getInstance().setCache("SLRefreshToken", solnomex);							
							if(loginCallBack!=null)
								loginCallBack.onSuccess(obj);
						} catch (JSONException e) {
							// A malformed reply drops to manual login, as a refused one does.
							isAutoLogining=false;
							e.printStackTrace();
							startActivity(activity);
						}	 
					}
					else{
						isAutoLogining=false;
						startActivity(activity);
					}
				}
			}
		}.start();
	}

	
	/**
	 * Callers include background threads, so the launch is posted to the UI thread; SINGLE_TOP
	 * reuses a Login already on top, and the zero transition removes the animation.
	 */
	static void startActivity(final Activity activity){
	 	  activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent it = new Intent(activity,Login.class);
		    	    it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    	    activity.startActivity(it);
		    	    activity.overridePendingTransition(0, 0);
				}
		    });
	}
    
	static boolean autoLogin=false;
	static boolean isAutoLogining=false;
	static Dialog loadingDialog;
	
	public static void autoLogin(final Activity activity){
		// Cleared here because the request has not started yet, which lets the dialog button still
		// cancel it.
		isAutoLogining=false;
		
	 	  activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadingDialog = LoadingDialog.createLoadingDialog(activity, 
						activity.getString(ResourceHelper.getIdentifier(activity, "R.string.ml_tt_login_5")), 
						activity.getString(ResourceHelper.getIdentifier(activity, "R.string.ml_tt_login_6"))
						, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (loadingDialog != null && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
								// Before the delayed request starts, the button also clears
								// autoLogin, so the pending requestLogin thread does nothing, and
								// opens manual login; once the request is running, the button only
								// dismisses.
								if(!isAutoLogining){
									autoLogin=false;
									
									startActivity(activity);
								}
							}
				});
				
				loadingDialog.show();
				Log.e("Login", "start show loading");
				
				// Created on the UI thread, so the delayed runnable runs on the main looper after
				// 1500 ms.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						requestLogin(activity);
					}
				}, 1500);
			}
	    });
	}
	
	static OnLoginListener loginCallBack;
}
