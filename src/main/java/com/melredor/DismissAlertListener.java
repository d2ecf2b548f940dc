/*
 * Positive-button handler for the alert built by ShowResultDialogTask; it only dismisses the
 * dialog it was clicked in.
 */
package com.melredor;

import android.content.DialogInterface;

final class DismissAlertListener implements DialogInterface.OnClickListener {
    final ShowResultDialogTask task;

    DismissAlertListener(ShowResultDialogTask from) {
        super();
        this.task = from;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
