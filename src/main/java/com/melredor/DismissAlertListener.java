package com.melredor;

import android.content.DialogInterface;

/**
 * Only dismisses the result dialog.
 */
final class DismissAlertListener implements DialogInterface.OnClickListener {
    final ShowResultDialogTask listener;

    DismissAlertListener(ShowResultDialogTask from) {
        super();
        this.listener = from;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
