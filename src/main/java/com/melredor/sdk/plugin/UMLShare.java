/*
 * Lazy singleton whose init creates the share plugin, leaving null when key "4" is absent or
 * loading fails.
 */
package com.melredor.sdk.plugin;

import com.melredor.sdk.MLPluginFactory;

/**
 * 分享插件门面：插件在构造时完成自身初始化
 */
public class UMLShare {
	private static UMLShare instance;
	private Object plugin;

	public static UMLShare getInstance() {
		if (instance == null) {
			instance = new UMLShare();
		}
		return instance;
	}

	public void init() {
		plugin = MLPluginFactory.getInstance().initPlugin(MLPluginFactory.PLUGIN_TYPE_SHARE);
	}
}
