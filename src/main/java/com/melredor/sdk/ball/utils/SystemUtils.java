/*
 * Groups screen helpers: dp/px conversion, full display size, and detection of a display cutout
 * with the status-bar height that goes with it. isHasCutOut is the central check. On Android 9 and
 * later it reads the cutout from the window insets. On older versions it picks one probe by the
 * manufacturer string, and each probe swallows its own failures and reports false.
 * getStatusBarHeight builds on that check, and a static slot shares one Activity through
 * setActivity and getActivity.
 */
package com.melredor.sdk.ball.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowManager;

import com.melredor.sdk.log.Log;
import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.utils.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class SystemUtils {
    /**
     * Read and written only by getActivity and setActivity; it holds a strong reference to the
     * last activity set and stays null until the first setActivity call.
     */
    private static Activity currentActivity;

    /**
     * Treats a non-empty platform string resource for the built-in cutout as proof of a cutout. A
     * missing resource (identifier 0) gives null and so false, and any lookup error is printed and
     * also gives false.
     */
    private static boolean hasMainDisplayCutoutRes(Activity currentActivity) {
        boolean result = false;
        try {
            Resources res = currentActivity.getResources();
            int resId = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String spec = resId > 0 ? res.getString(resId) : null;
            result = spec != null && !TextUtils.isEmpty(spec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel for non-negative input: with density 1.5 and 7 dp, 7 * 1.5 +
        // 0.5 = 11.0, cast to 11.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Lets the window draw into the short-edge cutout area; before Android 9 it does nothing.
     */
    public static void enableDisplayCutoutMode(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android 9.0开始支持
            WindowManager.LayoutParams lp = window.getAttributes();
            @SuppressLint("InlinedApi") int layoutInDisplayCutoutMode
                    = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // lp is the window's attribute object, so the new mode applies only once setAttributes
            // hands it back to the window.
            lp.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;

            // Note: 在代码层面，设置刘海的显示模式，仅此而已...
            window.setAttributes(lp);
        }
    }

    /**
     * Makes the same change only on the given params object, so it takes effect once the caller
     * applies these params to a window.
     */
    public static void enableDisplayCutoutMode(WindowManager.LayoutParams params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android 9.0开始支持
            @SuppressLint("InlinedApi") int layoutInDisplayCutoutMode
                    = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            params.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
            // Note: 在代码层面，设置刘海的显示模式，仅此而已...
        }
    }

    public static Activity getActivity() {
        return currentActivity;
    }

    /**
     * getRealMetrics gives the full display, including areas taken by system bars, not just the
     * app's usable area; getMaxWidth below reads the width the same way.
     */
    public static int getMaxHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();

        //api14之后使用getReal,目前的方式是否能够兼容低版本？
        windowManager.getDefaultDisplay().getRealMetrics(metric);
        return metric.heightPixels;  // 屏幕高度（像素）
    }

    public static int getMaxWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();

        //api14之后使用getReal,目前的方式是否能够兼容低版本？
        windowManager.getDefaultDisplay().getRealMetrics(metric);
        return metric.widthPixels;  // 屏幕宽度（像素）
    }

    /**
     * Returns the platform status_bar_height dimension in pixels, but only when isHasCutOut
     * reports a cutout. Without a cutout, or when the resource is missing, the result is 0.
     */
    public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        if(isHasCutOut(activity)) {
            Log.d("sdf001", "有刘海");
            if (activity != null) {
                int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    result = activity.getResources().getDimensionPixelSize(resourceId);
                }
            }
        }
        return result;
    }

    /**
     * Loads a vendor class through the activity's class loader and calls its static no-argument
     * notch query; the method is static, so the class passed to invoke as receiver is ignored. A
     * missing class or any other failure leaves false.
     */
    public static boolean hwCutout(Activity activity) {
        boolean ret = false;
        try {
            ClassLoader cl = activity.getClassLoader();
            Class<?> HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (Boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * True only when the context is an Activity whose window currently has FLAG_FULLSCREEN set.
     */
    public static boolean isFlag(Context context) {
        return (context instanceof Activity)
                && (((Activity) context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * From Android 9, at least one cutout bounding rect in the window insets means true. Earlier
     * versions run the probe matched to Build.MANUFACTURER.
     */
    public static boolean isHasCutOut(Activity activity) {
        boolean bResult = false;

        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.P) {
            try {
                LogUtil.d("VERSION_CODES.P");
                //android 9 后刘海实现方法
                DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                // getRootWindowInsets is null until the decor view is attached, so an early call
                // throws inside the try and leaves the result false.
                if (displayCutout != null) {
                    List<Rect> rects = displayCutout.getBoundingRects();
                    if (rects != null && rects.size() > 0) {
                        bResult = true;
                    }
                }
            } catch (Exception e) {

            }
            if (!bResult) {
                LogUtil.d("VERSION_CODES.P false");
            }
        } else {
            // Names are matched case-insensitively; a null or empty name, or one not in this
            // chain, gives false without probing.
            String manufacturer = Build.MANUFACTURER;
            if (StringUtils.isNullorEmpty(manufacturer)) {
                return false;
            } else if (manufacturer.equalsIgnoreCase("HUAWEI")) {
                bResult = hwCutout(activity);
            } else if (manufacturer.equalsIgnoreCase("xiaomi")) {
                bResult = xiaomiCutout(activity);
            } else if (manufacturer.equalsIgnoreCase("oppo")) {
                bResult = oppoCutout(activity);
            } else if (manufacturer.equalsIgnoreCase("vivo")) {
                bResult = vivoCutout(activity);
            } else if (manufacturer.equalsIgnoreCase("samsung")) {
                bResult = hasMainDisplayCutoutRes(activity);
            }
        }
        return bResult;
    }

    public static boolean isHuawei(Activity activity) {
        boolean result = false;
        try {
            // 检查是否为华为手机
            String manufacturer = android.os.Build.MANUFACTURER;
            if ("huawei".equalsIgnoreCase(manufacturer)) {
                result = true;
            }
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Asks the package manager for a vendor system feature; any failure is swallowed and gives
     * false.
     */
    public static boolean oppoCutout(Activity activity) {
        boolean ret = false;
        try {
            ret = activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * Inverse of dip2px with the same rounding: with density 2.0 and 31 px, 31 / 2.0 + 0.5 = 16.0,
     * cast to 16.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static void setActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * ORs the hidden PRIVATE_FLAG_NO_MOVE_ANIMATION bit into params.privateFlags through
     * reflection and keeps the other bits. The constant is static, so getInt ignores params when
     * reading it. If either field can't be reached, the error is swallowed and params stays
     * unchanged.
     */
    public static void setCenter(WindowManager.LayoutParams params) {
        try {
            Class<?> layoutParams = Class
                    .forName("android.view.WindowManager$LayoutParams");
            Field privateFlagsField = layoutParams.getField("privateFlags");
            int privateFlags=privateFlagsField.getInt(params);

            Field noMoveAnimationField = layoutParams.getField("PRIVATE_FLAG_NO_MOVE_ANIMATION");
            int noMoveAnimation=noMoveAnimationField.getInt(params);
            privateFlagsField.setInt(params,privateFlags|noMoveAnimation);

        } catch (ClassNotFoundException e) {


        } catch (Exception e) {

        }
    }

    /**
     * Calls a static vendor feature query by reflection with a fixed feature constant. Any
     * failure, including an absent class, is printed and gives false.
     */
    public static boolean vivoCutout(Activity activity) {
        boolean ret = false;
        try {
            Class<?> FtFeature = Class.forName("android.util.FtFeature");
            Method method = FtFeature.getMethod("isFeatureSupport", int.class);
            ret = (Boolean) method.invoke(FtFeature, 0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Reads an integer system property through the hidden SystemProperties class with a default of
     * 0. It returns true only when the value is exactly 1, so an absent property or a failed call
     * gives false.
     */
    public static boolean xiaomiCutout(Activity activity) {
        int result = 0;
        try {
            @SuppressLint("PrivateApi") Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("getInt", String.class, int.class);
            result = (int) get.invoke(c, "ro.miui.notch", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result == 1;
    }
}
