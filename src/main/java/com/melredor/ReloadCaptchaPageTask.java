/*
 * Runnable that points the bridge builder's WebView back at WebCustomDiaLog.captchaUrl, reading
 * that field when the task runs rather than when it is made.
 */
package com.melredor;

final class ReloadCaptchaPageTask implements Runnable {
    final WebCustomDiaLog.Builder.JavaBindInj bridge;

    ReloadCaptchaPageTask(final WebCustomDiaLog.Builder.JavaBindInj javaBindInj) {
        this.bridge = javaBindInj;
    }

    public final void run() {
        this.bridge.builder.webView.loadUrl(WebCustomDiaLog.captchaUrl);
    }
}
