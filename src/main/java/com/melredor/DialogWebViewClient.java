/*
 * Controls the dialog's WebView error page through its Builder: onPageStarted calls
 * clearErrorShown, a main-frame error calls showErrorPage, and onPageFinished calls hideErrorPage
 * only while builder.errorShown is false.
 */
package com.melredor;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 验证码弹窗的 WebViewClient：加载失败显示错误页，加载完成后显示 WebView，非 http 链接交给浏览器。
 */
final class DialogWebViewClient extends WebViewClient {
    final WebCustomDiaLog.Builder builder;

    DialogWebViewClient(WebCustomDiaLog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        WebCustomDiaLog.Builder.clearErrorShown(builder);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!builder.errorShown) {
            builder.hideErrorPage(view);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame failures count, so a broken image or script does not replace the page;
        // this overload is called only on API 23 and later.
        if (request.isForMainFrame()) {
            WebCustomDiaLog.Builder.showErrorPage(builder, view);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Any URL starting with "http", including https, stays in the WebView; other links, such
        // as tel:, go to openInBrowser and the WebView load is cancelled.
        if (url.startsWith("http")) {
            return false;
        }
        WebCustomDiaLog.Builder.openInBrowser(url);
        return true;
    }
}
