package com.mob.js;

import android.webkit.WebView;

/**
 * Stand-in for MobPush's WebView bridge (not served by the registry; a push service is not rebuilt): no push page
 * URL exists here, so it takes over no URL.
 */
public class MobPushUtils {

    public static MobPushUtils prepare(WebView webView) {
        return new MobPushUtils();
    }

    public boolean shouldOverrideUrlLoading(String url) {
        return false;
    }
}
