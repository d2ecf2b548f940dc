/*
 * Lazy singleton whose event methods all have empty bodies, so calls have no effect whatever init
 * produced.
 */
package com.melredor.sdk.plugin;

import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLPluginFactory;
import com.melredor.sdk.MLUserExtraData;

/**
 * 数据上报插件门面。没有上报插件处理事件，isSupport 恒为 false，调用方据此跳过上报。
 */
public class MLDataReport {
	private static MLDataReport instance;
	private Object plugin;

	public static MLDataReport getInstance() {
		if (instance == null) {
			instance = new MLDataReport();
		}
		return instance;
	}

	public void init() {
		// Null when the plugin list has no key "7" or loading fails.
		plugin = MLPluginFactory.getInstance().initPlugin(MLPluginFactory.PLUGIN_TYPE_DATA_REPORT);
	}

	public boolean isSupport(String methodName) {
		return false;
	}

	public void login() {}

	public void logout() {}

	public void switchLogin() {}

	public void exit() {}

	public void customExtraData(String data) {}

	public void submitExtraData(MLUserExtraData data) {}

	public void loginResponse(String data) {}

	public void pay(MLPayParams data) {}
}
