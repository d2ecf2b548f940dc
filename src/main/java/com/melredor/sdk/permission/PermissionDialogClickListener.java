/*
 * Dialog button handler that dismisses the clicked dialog and then finishes the activity it was
 * built with, whatever the button index.
 */
package com.melredor.sdk.permission;

import android.app.Activity;
import android.content.DialogInterface;

final class PermissionDialogClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    
    PermissionDialogClickListener(final Activity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        dialogInterface.dismiss();
        this.activity.finish();
    }
}
