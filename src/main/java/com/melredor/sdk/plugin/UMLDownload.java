/*
 * Lazy singleton whose init creates the download plugin, leaving null when key "6" is absent or
 * loading fails.
 */
package com.melredor.sdk.plugin;

import com.melredor.sdk.MLPluginFactory;

/**
 * 下载插件门面：插件在构造时完成自身初始化
 */
public class UMLDownload {
	private static UMLDownload instance;
	private Object plugin;

	public static UMLDownload getInstance() {
		if (instance == null) {
			instance = new UMLDownload();
		}
		return instance;
	}

	public void init() {
		plugin = MLPluginFactory.getInstance().initPlugin(MLPluginFactory.PLUGIN_TYPE_DOWNLOAD);
	}
}
