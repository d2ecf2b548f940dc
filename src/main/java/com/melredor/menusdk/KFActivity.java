/*
 * Full-screen activity with one WebView, with JavaScript and DOM storage on, that loads the
 * customer service page. The hwkfdata string saved in the AccountVists preferences is used as the
 * query. The plain WebViewClient keeps link taps inside this WebView, and onDestroy destroys the
 * view.
 */
package com.melredor.menusdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 客服页面（extra kf=hwkf）：用 MLSDK.saveKFData 存下的 hwkfdata 打开客服网页。
 */
public class KFActivity extends Activity {
    WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // Empty when nothing was saved, which leaves a URL ending in /?.
        String data = getSharedPreferences("AccountVists", MODE_PRIVATE).getString("hwkfdata", "");
        String url = "https://sdk.gameportal.example".replace("sdk", "kf");
        webView.loadUrl(url + "/?" + data);
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy so the WebView's resources are released along with the
        // activity.
        webView.destroy();
        super.onDestroy();
    }
}
