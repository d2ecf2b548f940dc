/*
 * Static logging facade; config is shared static state that init writes.
 */
package com.melredor.sdk.log;

/**
 * SDK 日志：d 写入 android.util.Log；init 设置崩溃上报（CrashReporter）的地址 config.url 并安装 CrashHandler
 */
public class Log {

    public static final class Config {
        public String url;
    }

    public static final Config config = new Config();

    /**
     * 设置崩溃上报地址并安装 CrashHandler
     */
    public static void init(String url) {
        // The url is stored before the handler is installed, so it is already set when a crash is
        // handled.
        config.url = url;
        // Replaces the default handler for all threads; calling init again installs another new
        // CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
