package com.mob.commons.identity;

import android.util.Log;

/**
 * Stand-in for MobSDK's error reporter (not served by the registry): errors go to the log only.
 */
public class ErrorReporter {
    private static final ErrorReporter instance = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return instance;
    }

    public void report(Throwable t) {
        Log.w("MobId", t);
    }
}
