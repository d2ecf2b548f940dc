package com.melredor;

import android.webkit.WebView;

/**
 * Posted with a delay by hideErrorPage; 0 is View.VISIBLE.
 */
final class ShowWebViewTask implements Runnable {
    final WebCustomDiaLog.Builder builder;
    private final WebView webView;

    ShowWebViewTask(final WebCustomDiaLog.Builder builder, final WebView webView) {
        this.builder = builder;
        this.webView = webView;
    }

    public final void run() {
        webView.setVisibility(0);
    }
}
