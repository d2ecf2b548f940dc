/*
 * Runnable that sets the WebView captured at construction to VISIBLE when it runs, so a caller can
 * schedule the reveal instead of doing it immediately.
 */
package com.melredor;

import android.view.View;
import android.webkit.WebView;

final class ShowWebViewRunnable implements Runnable {
    final CustomerServiceActivity activity;
    private final WebView webView;

    ShowWebViewRunnable(CustomerServiceActivity activity, final WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public final void run() {
        webView.setVisibility(View.VISIBLE);
    }
}
