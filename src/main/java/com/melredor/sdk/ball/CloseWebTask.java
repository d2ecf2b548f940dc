/*
 * Runs on the UI thread when the page asks to close: it destroys the panel's WebView, then
 * finishes the activity.
 */
package com.melredor.sdk.ball;

final class CloseWebTask implements Runnable {
    final XFChromeClient chromeClient;

    CloseWebTask(XFChromeClient client) {
        this.chromeClient = client;
    }

    public final void run() {
        chromeClient.activity.webView.destroy();
        chromeClient.activity.finish();
    }
}
