/*
 * Dialog button handler whose click dismisses the dialog, finishes the SDK's activity and stops
 * the process with exit code 0.
 */
package com.melredor.sdk;

import android.content.DialogInterface;

final class ExitAppOnFailListener implements DialogInterface.OnClickListener {
    ExitAppOnFailListener(MLSDK sdk) {
        this.sdk = sdk;
    }

    private final MLSDK sdk;

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.sdk.activity.finish();
        System.exit(0);
    }
}
