/*
 * Singleton facade over the user plugin: init loads it from the factory, and every call is ignored
 * while it is null. login also waits until SLSDK holds a public key, rescheduling itself through
 * LoginDelayTask until one exists.
 */
package com.lorrato.sdk.plugin;

import android.os.Handler;

import com.lorrato.sdk.SLPluginFactory;
import com.lorrato.sdk.SLSDK;
import com.lorrato.sdk.SLUser;
import com.lorrato.sdk.SLUserExtraData;

/**
 * 用户插件门面；init() 设置插件之前所有调用都不生效
 */
public class USLUser {
	private static USLUser instance;
	private SLUser user;

	/**
	 * Protected, so subclasses can extend the facade, while getInstance still creates the base
	 * type.
	 */
	protected USLUser() {}

	public static USLUser getInstance() {
		if (instance == null) {
			instance = new USLUser();
		}
		return instance;
	}

	public void init() {
		user = (SLUser) SLPluginFactory.getInstance().initPlugin(SLPluginFactory.PLUGIN_TYPE_USER);
	}

	public boolean isSupport(String methodName) {
		if (user == null) return false;
		return user.isSupportMethod(methodName);
	}

	public void customExtraData(String data) {
		if (user == null) return;
		user.customExtraData(data);
	}

	public void exit() {
		if (user == null) return;
		user.exit();
	}

	public void login() {
		if (user == null) return;
		// 公钥未就绪（初始化未完成）时每秒重试
		if (SLSDK.getInstance().getPublicKey() == null) {
			// new Handler() binds to the calling thread's Looper, so login must be called on a
			// thread that has one, normally the main thread; retries continue once per second with
			// no limit.
			new Handler().postDelayed(new LoginDelayTask(this), 1000);
			return;
		}
		user.login();
	}

	public void loginResponse(String data) {
		if (user == null) return;
		user.loginResponse(data);
	}

	public void logout() {
		if (user == null) return;
		user.logout();
	}

	public void submitExtraData(SLUserExtraData data) {
		// A null data is dropped here, so plugins never receive one.
		if (user == null || data == null) return;
		user.submitExtraData(data);
	}

	public void switchLogin() {
		if (user == null) return;
		user.switchLogin();
	}
}
