/*
 * Handler for the single button of the alert shown by ShowPayHintTask; it dismisses and then
 * cancels the dialog it belongs to.
 */
package com.melredor;

import android.content.DialogInterface;

final class PayHintDismissListener implements DialogInterface.OnClickListener {
    final ShowPayHintTask parent;

    PayHintDismissListener(ShowPayHintTask parent) {
        this.parent = parent;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        dialog.cancel();
    }
}
