/*
 * Result handler for the storage permission request made before an update. When permission is
 * granted, it runs the update for the saved apkUrl through the owning listener's SDK. When
 * permission is refused, it shows a long Toast asking the user to enable storage access in
 * settings, and no update starts.
 */
package com.melredor.sdk;

import android.widget.Toast;

import com.melredor.sdk.log.LogUtil;
import com.syvador.sdk.permission.PermissionCallback;

final class UpdatePermissionCallback implements PermissionCallback {
    UpdatePermissionCallback(UpdatePackageClickListener owner, String apkUrl) {
        this.owner = owner;
        this.apkUrl = apkUrl;
    }

    private final UpdatePackageClickListener owner;
    private final String apkUrl;

    public final void permissionGranted() {
        LogUtil.d("Permission:存储权限申请成功");
        this.owner.sdk.updatePackage.GoUpdatePackage(apkUrl);
    }

    public final void permissionRefused() {
        LogUtil.d("Permission:存储权限申请失败");
        Toast.makeText(MLSDK.getInstance().getContext(), "您已拒绝存储权限，无法正常更新，请先前往设置内打开存储权限后重试", Toast.LENGTH_LONG).show();
    }
}
