/*
 * Click listener holding an MLWebViewClient and a WebView; any click reloads that WebView,
 * whichever view was clicked.
 */
package com.melredor.sdk.utils;

import android.view.View;
import android.webkit.WebView;

final class WebViewReloadListener implements View.OnClickListener {
    final MLWebViewClient client;
    private final WebView webView;

    WebViewReloadListener(MLWebViewClient client, WebView webView) {
        this.client = client;
        this.webView = webView;
    }

    public final void onClick(View view) {
        this.webView.reload();
    }
}
