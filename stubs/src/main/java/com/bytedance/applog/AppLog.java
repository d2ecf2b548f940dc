package com.bytedance.applog;

import android.content.Context;

/**
 * Stand-in for the ad platform's report SDK (not served by the registry; ad services are not rebuilt). Nothing is
 * sent: calls go to the logger the game set, and no OAID is ever delivered on this host.
 */
public class AppLog {
    private static InitConfig config;

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        log("init " + initConfig.appId + " " + initConfig.channel);
    }

    public static void onResume(Context context) {
        log("onResume");
    }

    public static void onPause(Context context) {
        log("onPause");
    }

    public static void setOaidObserver(IOaidObserver observer) {
    }

    public static void setUserUniqueID(String id) {
        log("userUniqueID " + id);
    }

    static void log(String msg) {
        if (config != null && config.logger != null) {
            config.logger.log(msg, null);
        }
    }
}
