/*
 * Builds and shows the exit confirmation dialog on MLSDK's current context; showing a dialog needs
 * the UI thread, so this runnable is meant to be posted there.
 */
package com.melredor.sdk.solnomex;

import android.app.AlertDialog;

import com.melredor.sdk.MLSDK;

final class ExitDialogRunnable implements Runnable {
    final ManweiSDK sdk;
    
    ExitDialogRunnable(ManweiSDK manweiSDK) {
        this.sdk = manweiSDK;
    }
    
    @Override
    public final void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MLSDK.getInstance().getContext());
        builder.setTitle("\u9000\u51fa\u6846");
        builder.setMessage("\u786e\u8ba4\u9000\u51fa\uff1f");
        builder.setCancelable(true);
        // The positive button gets the listener that does nothing, and the neutral one the
        // listener that exits; setCancelable(true) also lets Back close the dialog.
        builder.setPositiveButton("\u53d6\u6d88", new ExitCancelListener(this));
        builder.setNeutralButton("\u786e\u8ba4", new ExitConfirmListener(this));
        builder.create().show();
    }
}
