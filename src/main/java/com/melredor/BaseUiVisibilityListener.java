/*
 * Listens for system UI visibility changes on an MLBaseActivity and calls its hideBottomUIMenu
 * whenever the reported value equals neither of the two fullscreen flags tested in
 * onSystemUiVisibilityChange.
 */
package com.melredor;

import android.view.View;

final class BaseUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final MLBaseActivity activity;

    BaseUiVisibilityListener(MLBaseActivity activity) {
        this.activity = activity;
    }

    public final void onSystemUiVisibilityChange(int visibility) {
        // 不处于全屏状态时重新隐藏底部菜单
        if (visibility != View.SYSTEM_UI_FLAG_FULLSCREEN && visibility != View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) {
            activity.hideBottomUIMenu();
        }
    }
}
