/*
 * Deferred UI step that wraps one WebView visibility change.
 */
package com.melredor.sdk.utils;

import android.view.View;
import android.webkit.WebView;

/**
 * Makes the client's WebView visible when posted.
 */
final class WebViewShowRunnable implements Runnable {
    final MLWebViewClient client;
    private final WebView webView;

    WebViewShowRunnable(MLWebViewClient client, WebView webView) {
        this.client = client;
        this.webView = webView;
    }

    public final void run() {
        // Views may only be changed on their UI thread, so this must run there, e.g. through
        // Handler.post or View.post.
        webView.setVisibility(View.VISIBLE);
    }
}
