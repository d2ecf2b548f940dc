/*
 * Dialog button handler that closes the dialog and runs SDK initialization again with the
 * singleton's context.
 */
package com.melredor.sdk;

import android.content.DialogInterface;

final class InitRetryClickListener implements DialogInterface.OnClickListener {
    InitRetryClickListener(MLSDK sdk) {
        this.sdk = sdk;
    }

    private final MLSDK sdk;

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.sdk.init(MLSDK.getInstance().getContext());
    }
}
