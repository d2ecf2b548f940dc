/*
 * Click handler that finishes a NetMessageActivity; the following overridePendingTransition(0, 0)
 * suppresses the exit animation.
 */
package com.melredor;

import android.view.View;

final class NetMessageCloseListener implements View.OnClickListener {
    final NetMessageActivity activity;

    NetMessageCloseListener(NetMessageActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }
}
