/*
 * Watches the captcha dialog's page title and replaces the page with the inline error page when
 * the title contains 404, 500 or Error, which is how failed HTTP responses show up in this dialog.
 */
package com.melredor;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 验证码弹窗的 WebChromeClient：页面标题是错误页时显示加载失败页面。
 */
final class WebChromeTitleClient extends WebChromeClient {
    final WebCustomDiaLog.Builder builder;

    WebChromeTitleClient(WebCustomDiaLog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (title != null && (title.contains("404") || title.contains("500") || title.contains("Error"))) {
            WebCustomDiaLog.Builder.showErrorPage(builder, view);
        }
    }
}
