/*
 * Cancel handler for an order's real-name prompt; it only closes the dialog, so no payment starts.
 */
package com.lorrato;

import android.content.DialogInterface;

final class RealNameWarnDismissListener implements DialogInterface.OnClickListener{
    final SLOrderTask task;

    RealNameWarnDismissListener(SLOrderTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
