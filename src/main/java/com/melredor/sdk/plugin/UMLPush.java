/*
 * Lazy singleton whose init creates the push plugin, leaving null when key "3" is absent or
 * loading fails.
 */
package com.melredor.sdk.plugin;

import com.melredor.sdk.MLPluginFactory;

/**
 * 推送插件门面：插件在构造时完成自身初始化
 */
public class UMLPush {
	private static UMLPush instance;
	private Object plugin;

	public static UMLPush getInstance() {
		if (instance == null) {
			instance = new UMLPush();
		}
		return instance;
	}

	public void init() {
		plugin = MLPluginFactory.getInstance().initPlugin(MLPluginFactory.PLUGIN_TYPE_PUSH);
	}
}
