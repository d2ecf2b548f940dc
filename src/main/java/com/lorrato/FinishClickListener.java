/*
 * Click handler that closes the given NetActivity when its view is tapped.
 */
package com.lorrato;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
    final NetActivity activity;

    FinishClickListener(NetActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
