/*
 * Entry point for login: Login stops on a null activity, a visible Login screen or a repeat tap,
 * then stores the callback and loads the AccountInfo preferences into static fields. It then
 * either starts auto-login or shows the Login activity. Auto-login runs only when bAutoLogin and
 * flag2 are both stored true and a refresh token is cached, and a last login type of weixin clears
 * both flags first. AutoLoginThread later reads autoLogin, preferences and the callback from these
 * same statics.
 */
package com.solnomex.account;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.melredor.sdk.MLSDK;

public class MelreDor {
	static Dialog loadingDialog;
	static boolean autoLogin;
	static boolean isAutoLogining;
	private static boolean flag2 ;
	static SharedPreferences preferences;
	private static OnLoginListener loginCallBack;
	private static long lastClickTime;

	
	/**
	 * 获取登录回调接口
	 */
	public static OnLoginListener getLoginCallback() {
		if (loginCallBack == null)
			Log.e("MLSDK", "msg:loginCallBack is null");
		return loginCallBack;
	}

	/**
	 * @param activity 登录界面activity
	 * @param loginCallback 登录回调监听器
	 */
	public static void Login(Activity activity,	OnLoginListener loginCallback) {
		if (activity == null) {
			Log.e("MLSDK", "MGame login activity is null");
			return;
		}
		// Because of the ||, isFastClick is not called and lastClickTime is not updated when the
		// Login screen is already on top.
		if ((isTopActivity()) || (isFastClick())) {
			Log.d("MLSDK", "Fast Click ..");
			return;
		}
		
		loginCallBack = loginCallback;
		preferences = activity
				.getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
		autoLogin = preferences.getBoolean("bAutoLogin", false);
		flag2 = preferences.getBoolean("flag2", false);
		String mMLRefreshToken = MLSDK.getInstance().getCache("MLRefreshToken");
		
		//weixin登录不进行自动登录操作
		String lastType = preferences.getString("loginType", "");
		if(lastType.equals("weixin"))
		{
			autoLogin = false;
			preferences.edit().putBoolean("bAutoLogin", false).commit();
			preferences.edit().putBoolean("flag2", false).commit();
		}
		
		// 开启自动登录且有刷新令牌时进行自动登录
		if (autoLogin && flag2 && !TextUtils.isEmpty(mMLRefreshToken)) {

			doAutoLogin(activity);
			return;
		}
		startActivity(activity);
	}
	
	/**
	 * 自动登录
	 */
	private static void doAutoLogin(Activity activity) {
		// Reset here; AutoLoginThread sets it to true only once it actually starts the request.
		isAutoLogining = false;
		MLSDK.getInstance().runOnMainThread(new AutoLoginRunnable(activity)); //执行自动登录
	}
	
	/**
	 * 检测是否快速连续点击
	 */
	public static boolean isFastClick() {
		long currentTimeMillis = System.currentTimeMillis();
		// lastClickTime moves on every call, fast or not, so taps at t, t+600 and t+1500 ms give
		// false, true, true: 1500 minus 600 is 900, still under 1000.
		boolean fast = currentTimeMillis - lastClickTime < 1000;
		lastClickTime = currentTimeMillis;
		return fast;
	}

	/**
	 * 检测登录界面是否在最上层
	 */
	private static boolean isTopActivity() {
		if (MLSDK.getInstance().getContext() == null)
			return false;
		ActivityManager.RunningTaskInfo topTask = ((ActivityManager) MLSDK
				.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningTasks(1).get(0);
		ComponentName topActivity = topTask.topActivity;
		Log.d("MLSDK", "isTopActivity = " + topActivity.getClassName());
		// A substring test, so any class name containing the Login class's full name counts as on
		// top.
		boolean isTop = topActivity.getClassName().contains(
				"com.solnomex.account.Login");
		Log.d("MLSDK", "isTop = " + isTop);
		return isTop;
	}

	/**
	 * 登陆界面
	 */
	public static void startActivity(Activity activity) {
		Intent intent = new Intent(activity, Login.class);
		activity.startActivity(intent);
		
		activity.overridePendingTransition(0, 0);
	}
	
}
