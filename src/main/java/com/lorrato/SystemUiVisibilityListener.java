package com.lorrato;

import android.view.View;

/**
 * Hides the bottom UI again whenever the system UI visibility changes to anything other than 4 or
 * 1024.
 */
final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final MLBaseActivity activity;

    SystemUiVisibilityListener(MLBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        if (visibility != 4 && visibility != 1024) {
            activity.hideBottomUIMenu();
        }

    }
}
