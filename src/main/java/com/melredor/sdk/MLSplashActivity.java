/*
 * First-launch gate. If the stored isAllowService flag is true, it goes straight to
 * SplashActivity; otherwise the privacy dialog's four listeners decide what happens. The
 * overlay-permission request returns through onActivityResult under REQUEST_TOAST_PERMISSION, and
 * once the permission is held, proceed starts SplashActivity and finishes this activity.
 */
package com.melredor.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.melredor.MLBaseActivity;
import com.melredor.sdk.privacyUtil.PrivacyCustomDialog;
import com.melredor.sdk.utils.MLPropertiesUtils;

/**
 * 隐私协议闪屏：首次启动先显示服务协议和隐私政策，同意后（按配置申请悬浮窗权限）进入 SplashActivity；
 * 不同意则退出。
 */
public class MLSplashActivity extends MLBaseActivity {
    /**
     * Request code matched in onActivityResult; results with other codes are ignored there.
     */
    static final int REQUEST_TOAST_PERMISSION = 1001;

    SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 协议链接和悬浮窗开关读取 assets 里的配置
        MLPropertiesUtils.initProperties(this);
        // Nothing in this class writes isAllowService, and it defaults to false, so the dialog
        // shows until a true value has been stored.
        preferences = getSharedPreferences("AccountVists", Context.MODE_PRIVATE);
        if (preferences.getBoolean("isAllowService", false)) {
            proceed();
            // The return keeps the dialog from being built after proceed has already finished the
            // activity.
            return;
        }
        new PrivacyCustomDialog.Builder(this)
                .setPositiveButton(new SplashPermissionOkListener(this), new ExitAppListener(this),
                        new ServiceAgreementClickListener(this), new PrivacyPolicyClickListener(this))
                .createCommon().show();
    }

    // 进入闪屏
    void proceed() {
        startActivity(new Intent(this, SplashActivity.class));
        // Finishing removes this screen from the back stack, so pressing back from SplashActivity
        // does not return to it.
        finish();
    }

    static boolean canDrawOverlays(Context context) {
        // Below API 23 overlay permission is granted at install, so the check passes without
        // asking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    // 申请悬浮窗权限（悬浮球和提示需要），已有权限时直接进入
    static void requestToastPermission(final MLSplashActivity activity) {
        if (canDrawOverlays(activity)) {
            activity.proceed();
            return;
        }
        // Not cancelable, so the user must choose one of the two buttons.
        new AlertDialog.Builder(activity).setTitle("悬浮窗权限").setMessage("开启悬浮窗权限后才能显示悬浮球和提示")
                .setCancelable(false)
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Opens the system overlay settings for this package; the outcome arrives
                        // in onActivityResult.
                        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName())), REQUEST_TOAST_PERMISSION);
                    }
                })
                .setNegativeButton("继续", new SplashContinueListener(activity)).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TOAST_PERMISSION) {
            return;
        }
        // The result code is ignored; the permission itself is checked again.
        if (canDrawOverlays(this)) {
            proceed();
        } else {
            new AlertDialog.Builder(this).setMessage("悬浮窗权限未开启，可稍后在系统设置中开启").setCancelable(false)
                    .setPositiveButton("进入游戏", new SplashRetryListener(this)).show();
        }
    }
}
