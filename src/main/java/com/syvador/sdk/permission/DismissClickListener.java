/*
 * A click listener that dismisses its dialog; PermissionManager.customPerDialog passes it
 * alongside the positive-button listener.
 */
package com.syvador.sdk.permission;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
