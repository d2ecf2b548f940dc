/*
 * Debug-only wrapper over android.util.Log: output stays off until init reads the debuggable flag
 * from the app info.
 */
package com.lorrato.sdk.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * 日志：只在可调试的包中输出
 */
public class Log {
    /**
     * Starts false, so d() stays silent before init is called.
     */
    private static boolean isDebug = false;

    public static void init(Context context) {
        isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            android.util.Log.d(tag, msg);
        }
    }
}
