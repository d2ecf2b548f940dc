/*
 * Guesses whether the app runs on an emulator by matching static Build fields against emulator
 * markers; any one match gives true.
 */
package com.melredor.sdk.utils;

import android.content.Context;
import android.os.Build;

/**
 * 模拟器检测：根据系统构建信息判断
 */
public class EmulatorUtils {

    public static boolean isEmulator(Context context) {
        String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT.toLowerCase();
        String model = Build.MODEL == null ? "" : Build.MODEL.toLowerCase();
        // Fingerprint and model are made null-safe and lowercased first, so those matches ignore
        // case; HARDWARE and PRODUCT are compared exactly.
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || model.contains("emulator") || model.contains("android sdk built for")
                || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)
                || "google_sdk".equals(Build.PRODUCT);
    }
}
