/*
 * Exit button handler for RealNameActivity that finishes the SDK's context activity, then this
 * activity, then ends the whole process with System.exit(0).
 */
package com.melredor;

import android.view.View;

import com.melredor.sdk.MLSDK;

final class ExitClickListener implements View.OnClickListener {
    final RealNameActivity activity;

    ExitClickListener(RealNameActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        MLSDK.getInstance().getContext().finish();
        this.activity.finish();
        System.exit(0);
    }
}
