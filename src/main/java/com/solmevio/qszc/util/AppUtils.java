/*
 * Exposes the build's DEBUG flag, fixed when the app is compiled.
 */
package com.solmevio.qszc.util;

import com.solmevio.qszc.solnomex.BuildConfig;

public class AppUtils {

    // 调试包才打开日志和 WebView 调试
    public static boolean isDebug() {
        return BuildConfig.DEBUG;
    }
}
