/*
 * Dialog button handler that starts the package update from apkUrl. On Android 6.0 and later, if
 * write access to external storage is missing, it first asks for that permission and leaves the
 * update to UpdatePermissionCallback. Otherwise it calls GoUpdatePackage right away.
 */
package com.melredor.sdk;

import android.content.DialogInterface;
import android.os.Build;

import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.permission.PermissionManager;

final class UpdatePackageClickListener implements DialogInterface.OnClickListener {
    UpdatePackageClickListener(MLSDK sdk, String apkUrl) {
        this.sdk = sdk;
        this.apkUrl = apkUrl;
    }

    /**
     * Package-private so UpdatePermissionCallback can reach updatePackage through this listener.
     */
    final MLSDK sdk;
    private final String apkUrl;

    public final void onClick(DialogInterface dialog, int whichButton) {
        LogUtil.d("setPositiveButton");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionManager.checkPermission(this.sdk.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
            PermissionManager.askForPermission(MLSDK.getInstance().getContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new UpdatePermissionCallback(this, apkUrl));
        } else {
            this.sdk.updatePackage.GoUpdatePackage(apkUrl);
        }
    }
}
