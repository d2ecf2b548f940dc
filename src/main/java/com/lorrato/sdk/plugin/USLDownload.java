/*
 * Singleton that obtains the download plugin from the factory on init and only stores it; if none
 * is configured the field stays null.
 */
package com.lorrato.sdk.plugin;

import com.lorrato.sdk.SLPluginFactory;

/**
 * 下载插件门面：插件在构造时完成自身初始化
 */
public class USLDownload {
	private static USLDownload instance;
	private Object plugin;

	public static USLDownload getInstance() {
		if (instance == null) {
			instance = new USLDownload();
		}
		return instance;
	}

	public void init() {
		plugin = SLPluginFactory.getInstance().initPlugin(SLPluginFactory.PLUGIN_TYPE_DOWNLOAD);
	}
}
