/*
 * Close-button handler for the order-error alert; it only dismisses the dialog and leaves the
 * order task and its message untouched.
 */
package com.lorrato;

import android.content.DialogInterface;

final class OrderErrorDismissListener implements DialogInterface.OnClickListener {
    final OrderErrorRunnable errorTask;

    OrderErrorDismissListener(OrderErrorRunnable errorTask) {
        this.errorTask = errorTask;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
