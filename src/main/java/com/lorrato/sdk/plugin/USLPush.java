/*
 * Singleton that obtains the push plugin from the factory on init and only stores it; an
 * unconfigured type leaves the field null.
 */
package com.lorrato.sdk.plugin;

import com.lorrato.sdk.SLPluginFactory;

/**
 * 推送插件门面：插件在构造时完成自身初始化
 */
public class USLPush {
	private static USLPush instance;
	private Object plugin;

	public static USLPush getInstance() {
		if (instance == null) {
			instance = new USLPush();
		}
		return instance;
	}

	public void init() {
		plugin = SLPluginFactory.getInstance().initPlugin(SLPluginFactory.PLUGIN_TYPE_PUSH);
	}
}
