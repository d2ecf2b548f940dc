/*
 * Guesses whether the device is an emulator from fixed Build strings alone.
 */
package com.lorrato.sdk.utils;

import android.content.Context;
import android.os.Build;

/**
 * 模拟器判断：依据系统编译信息
 */
public class EmulatorUtils {
    /**
     * Any single marker returns true; brand and device must both start with "generic" for that
     * pair to count, while a fingerprint starting with "generic" counts on its own.
     */
    public static boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }
}
