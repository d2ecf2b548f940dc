/*
 * Resumes installation after the install-permission request. On a grant it calls
 * MLUpdatePackageBroadcastReceiver.startInstall with the context and download intent it captured
 * at construction; on a refusal it only shows a short toast.
 */
package com.syvador.download;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.syvador.sdk.permission.PermissionCallback;

final class InstallPermissionCallback implements PermissionCallback {

    private final Context context;
    private final Intent intent;

    InstallPermissionCallback(Context context, Intent intent) {
        super();
        this.context = context;
        this.intent = intent;
    }
    @Override
    public final void permissionGranted() {
        MLUpdatePackageBroadcastReceiver.startInstall(context,intent);
    }

    @Override
    public final void permissionRefused() {
        // The toast is attached to the game activity from gameActivity() rather than the stored
        // context.
        Toast.makeText(MLUpdatePackageBroadcastReceiver.gameActivity(),"为了正常升级，请允许安装未知来源应用",Toast.LENGTH_SHORT).show();
    }
}
