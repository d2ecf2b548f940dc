package com.melredor;

import android.view.View;
import android.webkit.WebView;

/**
 * Posted with a delay by hideErrorPage to make the WebView visible again.
 */
final class ShowWebViewTask implements Runnable {
    final WebCustomDiaLog.Builder builder;
    private final WebView webView;

    ShowWebViewTask(final WebCustomDiaLog.Builder builder, final WebView webView) {
        this.builder = builder;
        this.webView = webView;
    }

    public final void run() {
        webView.setVisibility(View.VISIBLE);
    }
}
