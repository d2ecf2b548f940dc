/*
 * Closes the center activity when clicked and makes the floating view's root view visible again
 * once the activity is finishing.
 */
package com.lorrato.sdk.ball;

import android.view.View;

 final class CenterCloseClickListener implements View.OnClickListener {
    final XFCenterActivity activity;

    CenterCloseClickListener(XFCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
        FloatingView.get(activity).getView().setVisibility(View.VISIBLE);
    }
}
