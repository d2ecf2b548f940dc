package com.solmevio.qszc.config;

import ren.yale.android.cachewebviewlib.CacheExtensionConfig;

/**
 * 游戏资源缓存的文件后缀配置，由 BaseGameWebView 增删后缀
 */
public class MyCacheExtensionConfig extends CacheExtensionConfig {
}
