/*
 * Singleton that loads the data-report plugin on init; its loginResponse and pay bodies are empty,
 * so those calls have no effect whatever plugin was loaded.
 */
package com.lorrato.sdk.plugin;

import com.lorrato.sdk.SLPayParams;
import com.lorrato.sdk.SLPluginFactory;

/**
 * 数据上报插件门面。没有上报插件处理事件，isSupport 恒为 false，调用方据此跳过上报。
 */
public class SLDataReport {
	private static SLDataReport instance;
	private Object plugin;

	public static SLDataReport getInstance() {
		if (instance == null) {
			instance = new SLDataReport();
		}
		return instance;
	}

	public void init() {
		plugin = SLPluginFactory.getInstance().initPlugin(SLPluginFactory.PLUGIN_TYPE_DATA_REPORT);
	}

	public boolean isSupport(String methodName) {
		return false;
	}

	public void loginResponse(String data) {}

	public void pay(SLPayParams data) {}
}
