/*
 * Closes the panel activity when the area outside the web view is tapped, and shows the floating
 * ball again unless the panel was opened from account binding.
 */
package com.melredor.sdk.ball;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
    private final XFCenterActivity activity;

    CloseClickListener(XFCenterActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        this.activity.finish();
        if(!activity.fromBindAccount){
            FloatingView.get(this.activity).getView().setVisibility(View.VISIBLE);
        }
    }
}
