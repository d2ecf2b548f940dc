/*
 * Permission callback used at SDK startup. Whether the user grants or refuses, it runs SDK
 * initialization and then removes the permission tip view from its parent layout if the view is
 * still attached. The two paths differ only in their log messages.
 */
package com.melredor.sdk;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.syvador.sdk.permission.PermissionCallback;

final class InitPermissionCallback implements PermissionCallback {
    InitPermissionCallback(MLSDK sdk) {
        this.sdk = sdk;
    }

    private final MLSDK sdk;

    public final void permissionGranted() {
        Log.d("MLSDK", "权限申请成功");
        this.sdk.init(MLSDK.getInstance().getContext());
        // The parent check guards the ViewGroup cast and removeView, and clearPermissionTipView
        // runs only when the view was detached here.
        if (this.sdk.permissionTipView != null && this.sdk.permissionTipView.getParent() != null) {
            this.sdk.permissionTipView.setVisibility(View.GONE);
            ((ViewGroup) this.sdk.permissionTipView.getParent()).removeView(this.sdk.permissionTipView);
            this.sdk.clearPermissionTipView();
        }
    }

    public final void permissionRefused() {
        Log.d("MLSDK", "权限申请失败：" + this.sdk.askPermissionDone);
        this.sdk.init(MLSDK.getInstance().getContext());
        if (this.sdk.permissionTipView != null && this.sdk.permissionTipView.getParent() != null) {
            this.sdk.permissionTipView.setVisibility(View.GONE);
            ((ViewGroup) this.sdk.permissionTipView.getParent()).removeView(this.sdk.permissionTipView);
            this.sdk.clearPermissionTipView();
        }
    }
}
