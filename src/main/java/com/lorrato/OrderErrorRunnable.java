/*
 * Shows the server's failure message from an order task in an alert with one close button.
 */
package com.lorrato;

import android.app.AlertDialog;

import com.melredor.sdk.MLSDK;

final class OrderErrorRunnable implements Runnable {
    final SLOrderTask task;

    OrderErrorRunnable(SLOrderTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MLSDK.getInstance().getContext());
        builder.setMessage(this.task.message);
        builder.setPositiveButton("关闭", new OrderErrorDismissListener(this));
        // Not cancelable, so back or an outside tap cannot close it; only the close button can,
        // through OrderErrorDismissListener.
        builder.setCancelable(false);
        builder.show();
    }
}
