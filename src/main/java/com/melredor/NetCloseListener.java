/*
 * Click handler that finishes its NetActivity with the default exit transition.
 */
package com.melredor;

import android.view.View;

final class NetCloseListener implements View.OnClickListener {
    final NetActivity activity;

    NetCloseListener(NetActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        this.activity.finish();
    }
}
