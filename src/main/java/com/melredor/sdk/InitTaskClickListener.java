/*
 * Dialog button handler that closes the dialog and runs a new InitTask on the SDK's executor; if
 * the task cannot be started, the error is only logged.
 */
package com.melredor.sdk;

import android.content.DialogInterface;

import com.melredor.sdk.log.LogUtil;

final class InitTaskClickListener implements DialogInterface.OnClickListener {
    InitTaskClickListener(MLSDK sdk) {
        this.sdk = sdk;
    }

    private final MLSDK sdk;

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        try {
            new InitTask(this.sdk).executeOnExecutor(this.sdk.executor);
        } catch (Exception e) {
            LogUtil.d("init fail:" + e.getMessage());
        }
    }
}
