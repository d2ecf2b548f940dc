/*
 * Confirm handler for an order's real-name prompt. It closes the dialog and opens RealNameActivity
 * through the SDK context, with fromActivity set to "pay".
 */
package com.lorrato;

import android.content.DialogInterface;
import android.content.Intent;

import com.lorrato.sdk.SLSDK;

final class RealNameWarnConfirmListener implements DialogInterface.OnClickListener{
    final SLOrderTask task;

    RealNameWarnConfirmListener(SLOrderTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(SLSDK.getInstance().getContext(), RealNameActivity.class);
        intent.putExtra("fromActivity", "pay");
        SLSDK.getInstance().getContext().startActivity(intent);
    }
}
