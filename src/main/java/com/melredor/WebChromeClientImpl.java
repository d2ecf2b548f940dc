/*
 * Sends file-picker requests from the customer service page to its activity. Each entry point
 * stores the page's callback in the activity field that matches its callback type, then asks the
 * activity to open the image chooser, which must later answer through that stored callback.
 */
package com.melredor;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 客服页面的图片选择：保存页面的回调，再打开相册。
 */
final class WebChromeClientImpl extends WebChromeClient {
    final CustomerServiceActivity activity;

    WebChromeClientImpl(CustomerServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        this.activity.uploadMessageAboveL = filePathCallback;
        this.activity.openImageChooserActivity();
        // Returning true tells the WebView the request is taken, so it waits for the stored
        // callback to be called.
        return true;
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        this.activity.uploadMessage = valueCallback;
        this.activity.openImageChooserActivity();
    }
}
