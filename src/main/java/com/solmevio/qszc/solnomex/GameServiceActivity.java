/*
 * Shows a screen whose web view loads the url Intent extra, which GameWebView sets for /openlink
 * requests.
 */
package com.solmevio.qszc.solnomex;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.solnomex.account.ServiceGame;

public class GameServiceActivity extends ServiceGame {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webview = findViewById(R.id.service_webview);
        Intent intent = this.getIntent();
        String url = intent.getStringExtra("url");
        // With a null or empty url, the web view is left unloaded.
        if (url != null && !url.equals("")) {
            webview.loadUrl(url);
        }
    }
}
