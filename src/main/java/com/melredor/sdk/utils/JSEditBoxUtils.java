package com.melredor.sdk.utils;

import android.app.Activity;

import com.solmevio.qszc.util.AndroidBug5497Workaround;

/**
 * Keeps edit boxes above the soft keyboard in fullscreen pages (see AndroidBug5497Workaround).
 */
public class JSEditBoxUtils {
    /**
     * Only forwards to the workaround and adds nothing of its own.
     */
    public static void assistActivity(Activity activity) {
        AndroidBug5497Workaround.assistActivity(activity);
    }
}
