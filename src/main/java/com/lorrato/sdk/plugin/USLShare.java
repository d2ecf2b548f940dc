/*
 * Singleton that obtains the share plugin from the factory on init and only stores it; an
 * unconfigured type leaves the field null.
 */
package com.lorrato.sdk.plugin;

import com.lorrato.sdk.SLPluginFactory;

/**
 * 分享插件门面：插件在构造时完成自身初始化
 */
public class USLShare {
	private static USLShare instance;
	private Object plugin;

	public static USLShare getInstance() {
		if (instance == null) {
			instance = new USLShare();
		}
		return instance;
	}

	public void init() {
		plugin = SLPluginFactory.getInstance().initPlugin(SLPluginFactory.PLUGIN_TYPE_SHARE);
	}
}
