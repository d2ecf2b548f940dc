/*
 * Hides the bottom UI menu again whenever the system UI visibility changes to any value other than
 * exactly SYSTEM_UI_FLAG_FULLSCREEN or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN.
 */
package com.lorrato;

import android.view.View;

final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final MLBaseActivity activity;

    SystemUiVisibilityListener(MLBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        // The values are compared by equality, not as bits, so 0, which is reported when the bars
        // come back, triggers hideBottomUIMenu.
        if (visibility != View.SYSTEM_UI_FLAG_FULLSCREEN && visibility != View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) {
            activity.hideBottomUIMenu();
        }

    }
}
