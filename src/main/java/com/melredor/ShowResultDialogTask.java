/*
 * Runnable that shows the order task's resultCode as the message of an alert on the SDK's context.
 * Since the alert is not cancelable, the back key cannot close it and only its button, handled by
 * DismissAlertListener, does.
 */
package com.melredor;

import android.app.AlertDialog;

import com.melredor.sdk.MLSDK;

final class ShowResultDialogTask implements Runnable {
    final MLOrderTask task;

    ShowResultDialogTask(MLOrderTask from) {
        super();
        this.task = from;
    }

    public final void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MLSDK.getInstance().getContext());
        builder.setMessage(this.task.resultCode);
        builder.setPositiveButton("关闭", new DismissAlertListener(this));
        builder.setCancelable(false);
        builder.show();
    }
}
