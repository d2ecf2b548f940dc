/*
 * Lazy singleton whose init stores the analytics plugin from MLPluginFactory. The result is null
 * when key "5" is absent or loading fails, and each init builds a new instance.
 */
package com.melredor.sdk.plugin;

import com.melredor.sdk.MLPluginFactory;

/**
 * 统计插件门面：插件在构造时完成自身初始化
 */
public class MLAnalytics {
	private static MLAnalytics instance;
	private Object plugin;

	public static MLAnalytics getInstance() {
		if (instance == null) {
			instance = new MLAnalytics();
		}
		return instance;
	}

	public void init() {
		plugin = MLPluginFactory.getInstance().initPlugin(MLPluginFactory.PLUGIN_TYPE_ANALYTICS);
	}

	public void logout() {
	}
}
