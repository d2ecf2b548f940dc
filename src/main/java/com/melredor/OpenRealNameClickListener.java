/*
 * Dialog button handler that dismisses the dialog and then starts RealNameActivity from the SDK's
 * context activity.
 */
package com.melredor;

import android.content.DialogInterface;
import android.content.Intent;

import com.melredor.sdk.MLSDK;

final class OpenRealNameClickListener implements DialogInterface.OnClickListener {
    final MLOrderTask task;

    OpenRealNameClickListener(MLOrderTask from) {
        this.task = from;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(MLSDK.getInstance().getContext(), RealNameActivity.class);
        // The fromActivity extra is set to pay for this entry point.
        intent.putExtra("fromActivity", "pay");
        MLSDK.getInstance().getContext().startActivity(intent);
    }
}
