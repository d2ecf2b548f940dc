package com.melredor.sdk.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Dismisses the permission dialog and opens this app's system settings page, where the user can
 * grant the permission.
 */
final class PermissionDialogPositiveListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    PermissionDialogPositiveListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        // The dialog is closed before leaving, so it is not still showing when the user comes
        // back.
        dialogInterface.dismiss();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package: URI for this app, e.g. package:com.example.game, selects its details page.
        // startActivity is used, not ForResult, so no grant result comes back here.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
