package com.melredor;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class CustomerServiceActivity$NetWebViewClient extends WebViewClient {
    final CustomerServiceActivity activity;

    private CustomerServiceActivity$NetWebViewClient(CustomerServiceActivity activity) {
        this.activity = activity;
    }

    CustomerServiceActivity$NetWebViewClient(CustomerServiceActivity activity, byte b) {
        this(activity);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        this.activity.hideErrorPage(webView);
        this.activity.pageIsFinished = true;
        this.activity.saveCookies(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String str) {
        if (str != null) {
            if (str.equals("")) {
                return false;
            }
            try {
                String substring = str.substring(0, 5);
                String substring2 = substring.toString();
                if (substring2.equals("http:") || substring2.equals("https")) {
                    if (this.activity.type != null && this.activity.type.equals("kf")) {
                        this.activity.toDoHttp_https(str);
                        return true;
                    }
                    this.activity.syncCookie(str);
                    view.loadUrl(str);
                    return true;
                }
                this.activity.toDoHttp_https(str);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        Log.e(this.activity.TAG, "request:" + webResourceRequest.getUrl());
        if (!webResourceRequest.getUrl().toString().contains("favicon.ico") && !webResourceRequest.getUrl().toString().contains("hm.baidu.com")) {
            int errorCode = webResourceError.getErrorCode();
            if (webResourceRequest.isForMainFrame() && (errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_TIMEOUT || errorCode == WebViewClient.ERROR_HOST_LOOKUP)) {
                this.activity.showErrorPage(webView);
            }
        }
    }

    @Override
    public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        if (this.activity.pageIsFinished) {
            this.activity.loadError = false;
        }
        this.activity.pageIsFinished = false;
        super.onPageStarted(webView, str, bitmap);
    }

    @Override
    @Deprecated
    public void onReceivedError(WebView webView, int i, String str, String str2) {
        if (!str2.contains("favicon.ico") && !str2.contains("hm.baidu.com")) {
            this.activity.showErrorPage(webView);
        }
    }
}
