package com.bytedance.hume.readapk;

import android.content.Context;

/**
 * Stand-in for the ad platform's APK channel reader (not served by the registry). No channel is written into the
 * package here, so there is none to read.
 */
public class HumeSDK {

    public static String getVersion() {
        return "stand-in";
    }

    public static String getChannel(Context context) {
        return null;
    }
}
