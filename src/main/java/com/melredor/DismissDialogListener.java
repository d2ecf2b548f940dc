/*
 * Dialog button handler tied to an MLOrderTask that dismisses the dialog it was pressed in,
 * whatever button index arrives.
 */
package com.melredor;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final MLOrderTask task;

    DismissDialogListener(MLOrderTask from) {
        this.task = from;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
