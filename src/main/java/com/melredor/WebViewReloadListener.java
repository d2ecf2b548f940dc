/*
 * Click handler that reloads the WebView captured at construction, requesting its current page
 * again; it holds a CustomerServiceActivity, but onClick touches only the WebView.
 */
package com.melredor;

import android.view.View;
import android.webkit.WebView;

final class WebViewReloadListener implements View.OnClickListener {
    final CustomerServiceActivity activity;
    private final WebView webView;

    WebViewReloadListener(CustomerServiceActivity activity, final WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public final void onClick(View view) {
        this.webView.reload();
    }
}
