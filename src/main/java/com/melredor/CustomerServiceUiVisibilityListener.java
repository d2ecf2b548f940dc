/*
 * Watches system UI visibility for a CustomerServiceActivity and calls its hideBottomUIMenu
 * whenever the reported value is anything other than the single flag combination tested in
 * onSystemUiVisibilityChange.
 */
package com.melredor;

import android.view.View;

final class CustomerServiceUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    final CustomerServiceActivity activity;

    CustomerServiceUiVisibilityListener(CustomerServiceActivity activity) {
        this.activity = activity;
    }

    public final void onSystemUiVisibilityChange(int visibility) {
        // 6146 为隐藏导航栏的沉浸模式标志组合，不是该值时重新隐藏底部菜单
        if (visibility != 6146) {
            activity.hideBottomUIMenu();
        }
    }
}
