/*
 * Singleton that asks the factory for the type 5 plugin on init and stores it without calling it;
 * calling init again replaces the stored instance.
 */
package com.lorrato.sdk.plugin;

import com.lorrato.sdk.SLPluginFactory;

/**
 * 统计插件门面：插件在构造时完成自身初始化
 */
public class SLAnalytics {
	private static SLAnalytics instance;
	private Object plugin;

	public static SLAnalytics getInstance() {
		if (instance == null) {
			instance = new SLAnalytics();
		}
		return instance;
	}

	public void init() {
		plugin = SLPluginFactory.getInstance().initPlugin(SLPluginFactory.PLUGIN_TYPE_ANALYTICS);
	}
}
