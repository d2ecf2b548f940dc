package com.solnomex.account;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * ServiceGame's WebView client: http(s) pages load in the WebView, other schemes go to
 * ServiceGame.toDoHttp_https.
 */
class NetWebViewClient extends WebViewClient {
	final ServiceGame serviceGame;

	NetWebViewClient(ServiceGame serviceGame) {
		this.serviceGame = serviceGame;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Null or a URL under five chars is left to the WebView's default handling.
		if (url == null || url.length() < 5) {
			return false;
		}
		String prefix = url.substring(0, 5);
		if (prefix.equals("http:") || prefix.equals("https")) {
			view.loadUrl(url);
		} else {
			serviceGame.toDoHttp_https(url);
		}
		return true;
	}
}
