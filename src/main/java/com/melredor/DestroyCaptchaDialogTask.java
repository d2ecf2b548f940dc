/*
 * Runnable that passes the WebView and dialog held by the bridge's builder to
 * WebCustomDiaLog.destory, so both are handled in one call when the task runs.
 */
package com.melredor;

final class DestroyCaptchaDialogTask implements Runnable {
    final WebCustomDiaLog.Builder.JavaBindInj bridge;

    DestroyCaptchaDialogTask(final WebCustomDiaLog.Builder.JavaBindInj javaBindInj) {
        this.bridge = javaBindInj;
    }

    public final void run() {
        WebCustomDiaLog.destory(this.bridge.builder.webView, this.bridge.builder.dialog);
    }
}
