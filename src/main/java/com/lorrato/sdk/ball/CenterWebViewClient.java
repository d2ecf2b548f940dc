/*
 * Logs finished page loads and routes clicked links: http and https links stay in this WebView,
 * and other schemes go to openExternalUrl.
 */
package com.lorrato.sdk.ball;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

 final class CenterWebViewClient extends WebViewClient {
    final XFCenterActivity activity;

    CenterWebViewClient(XFCenterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.d(XFCenterActivity.TAG, "onPageFinished:" + url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Null or empty URLs return false, which leaves the WebView to load them itself.
        if (url == null || url.equals("")) {
            return false;
        }
        try {
            // A URL shorter than five characters, such as "a:b", throws here, and the catch
            // returns false.
            String protocol = url.substring(0, 5);
            if (protocol.equals("http:") || protocol.equals("https")) {
                view.loadUrl(url);
                return true;
            }
            // Non-HTTP schemes are handed over to the activity
            XFCenterActivity.openExternalUrl(activity, url);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
