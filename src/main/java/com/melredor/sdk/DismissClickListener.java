/*
 * Dialog button handler that closes the clicked dialog and does nothing else.
 */
package com.melredor.sdk;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    DismissClickListener(MLSDK sdk) {
        this.sdk = sdk;
    }

    private final MLSDK sdk;

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
