/*
 * Debug logging under the tag GameLog, gated by a flag each caller passes.
 */
package com.solmevio.qszc.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "GameLog";

    // 只在 debug 为 true 时输出
    public static void d(String msg, boolean debug) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
