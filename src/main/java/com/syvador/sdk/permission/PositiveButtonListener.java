/*
 * Dialog button handler that sends the user from a permission prompt to this app's page in system
 * settings.
 */
package com.syvador.sdk.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 关闭权限提示框并打开本应用的系统设置页，用户在那里授予权限
 */
final class PositiveButtonListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    PositiveButtonListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Dismissed first, so the prompt is already gone when the user comes back from settings.
        dialog.dismiss();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
