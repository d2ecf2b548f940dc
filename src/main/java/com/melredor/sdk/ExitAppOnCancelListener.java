/*
 * Dialog button handler that dismisses the dialog, finishes the SDK's activity and then terminates
 * the process through System.exit(0).
 */
package com.melredor.sdk;

import android.content.DialogInterface;

final class ExitAppOnCancelListener implements DialogInterface.OnClickListener {
    ExitAppOnCancelListener(MLSDK sdk) {
        this.sdk = sdk;
    }

    private final MLSDK sdk;

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.sdk.activity.finish();
        System.exit(0);
    }
}
