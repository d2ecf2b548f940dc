/*
 * Looks up each listed class name with the package manager and returns true only if every one is
 * declared. It checks all entries instead of stopping at the first miss, so one run logs every
 * missing activity.
 */
package com.melredor.sdk.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.util.Log;

/**
 * 检查 SDK 的 Activity 是否都已声明在合并后的 manifest 中，缺失的打印错误日志
 */
public class ActivityCheckUtils {

    /**
     * Fully qualified names; a new SDK activity is checked only if it is added here.
     */
    private static final String[] SDK_ACTIVITIES = {
            "com.melredor.sdk.SplashActivity",
            "com.melredor.sdk.MLSplashActivity",
            "com.melredor.NetMessageActivity",
            "com.melredor.CustomerServiceActivity",
            "com.melredor.RealNameActivity",
            "com.melredor.sdk.ball.XFCenterActivity",
            "com.melredor.menusdk.KFActivity",
            "com.solnomex.account.HwNoticeActivity",
            "com.solnomex.account.SignUpActivity"
    };

    public static boolean isAllActivityCopy(Activity activity) {
        boolean all = true;
        for (String name : SDK_ACTIVITIES) {
            try {
                // getActivityInfo throws for an undeclared component; any exception at all counts
                // as missing.
                activity.getPackageManager().getActivityInfo(new ComponentName(activity, name), 0);
            } catch (Exception e) {
                Log.e("MLSDK", "activity not declared in AndroidManifest.xml: " + name);
                all = false;
            }
        }
        return all;
    }
}
