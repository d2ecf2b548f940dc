/*
 * Dialog button handler that closes the dialog, finishes the SDK's current activity and then ends
 * the whole process with exit code 0.
 */
package com.melredor.sdk;

import android.content.DialogInterface;

final class ExitAppClickListener implements DialogInterface.OnClickListener {
    ExitAppClickListener(MLSDK sdk) {
        this.sdk = sdk;
    }

    private final MLSDK sdk;

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.sdk.activity.finish();
        System.exit(0);
    }
}
