/*
 * Static helpers for density conversion, real screen size, status bar height and vendor notch
 * checks, plus one static Activity slot that callers set and read back. The checks that use
 * reflection report false when the lookup fails.
 */
package com.lorrato.sdk.ball.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class SystemUtils {
    private static final String TAG = SystemUtils.class.getSimpleName();
    /**
     * Holds a static reference to the Activity last passed to setActivity, and is null until then.
     */
    private static Activity currentActivity = null;

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 1.5 gives 15.5,
     * which becomes 15.
     */
    public static int dip2px(Context context, float dpValue) {
        return (int) ((dpValue * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static Activity getActivity() {
        return currentActivity;
    }

    /**
     * getRealMetrics reports the full display, including the areas covered by system bars.
     */
    public static int getMaxHeight(Context context) {
        DisplayMetrics tmpMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(tmpMetrics);
        return tmpMetrics.heightPixels;
    }

    public static int getMaxWidth(Context context) {
        DisplayMetrics tmpMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(tmpMetrics);
        return tmpMetrics.widthPixels;
    }

    /**
     * Looks up the platform status_bar_height dimension; a null context or a missing resource
     * gives 0.
     */
    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Loads the class through the activity's class loader and calls the static method by
     * reflection; any failure leaves the result false.
     */
    public static boolean hwCutout(Activity activity) {
        boolean hasCutout = false;
        try {
            Class clazz = activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            hasCutout = ((Boolean) clazz.getMethod("hasNotchInScreen").invoke(clazz)).booleanValue();
        } catch (Exception e) {
        }
        return hasCutout;
    }

    public static boolean oppoCutout(Activity activity) {
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * Uses the same rounding as dip2px: 30px at density 3 gives 10.5, which is truncated to 10.
     */
    public static int px2dip(Context context, float pxValue) {
        return (int) ((pxValue / context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static void setActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Asks FtFeature by reflection whether feature 32 is supported; a failure prints the stack
     * trace and returns false.
     */
    public static boolean vivoCutout(Activity activity) {
        boolean hasCutout = false;
        try {
            Class clazz = Class.forName("android.util.FtFeature");
            hasCutout = ((Boolean) clazz.getMethod("isFeatureSupport", new Class[]{Integer.TYPE}).invoke(clazz, new Object[]{Integer.valueOf(32)})).booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasCutout;
    }

    /**
     * Reads the ro.miui.notch property with a default of 0; only a value of exactly 1 counts, and
     * a reflection failure also gives false.
     */
    public static boolean xiaomiCutout(Activity activity) {
        int notch = 0;
        try {
            Class clazz = Class.forName("android.os.SystemProperties");
            Integer num = (Integer) clazz.getMethod("getInt", new Class[]{String.class, Integer.TYPE}).invoke(clazz, new Object[]{"ro.miui.notch", Integer.valueOf(0)});
            notch = num.intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notch == 1;
    }
}
