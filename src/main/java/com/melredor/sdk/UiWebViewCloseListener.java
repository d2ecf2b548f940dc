package com.melredor.sdk;

import android.view.View;

/**
 * Click handler that closes the EngView's UI web view when the view is tapped.
 */
final class UiWebViewCloseListener implements View.OnClickListener {
    UiWebViewCloseListener(EngView engView) {
        this.view = engView;
    }

    private final EngView view;

    public final void onClick(View clicked) {
        this.view.closeUiWebView();
    }
}
