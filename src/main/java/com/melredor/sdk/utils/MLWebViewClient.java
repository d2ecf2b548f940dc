/*
 * When the main page of a WebView fails to load, shows an inflated error layout in its place, and
 * removes it once a later page finishes. showErrorPage hides the WebView and inserts the error
 * view at the WebView's index in its parent. errorPageShown then stops the next onPageFinished
 * from removing it. Only an onPageStarted that follows a finished page clears that flag. Links
 * that are not http or https go to the system as ACTION_VIEW intents.
 */
package com.melredor.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.log.LogUtil;

public class MLWebViewClient extends WebViewClient {
	private Activity activity;
	private View errorView;
	private boolean errorPageEnabled = true;
	/**
	 * True while the error view is up, and it blocks hideErrorPage.
	 */
	private boolean errorPageShown;
	/**
	 * Set by onPageFinished and cleared by onPageStarted. It lets onPageStarted tell a fresh load
	 * from the failed one.
	 */
	private boolean pageFinished;
	private String TAG = MLWebViewClient.class.getSimpleName();

	public MLWebViewClient() {

	}

	public MLWebViewClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// hideErrorPage does nothing while errorPageShown is true. So the finish event of the
		// failed load leaves the error view in place.
		hideErrorPage(view);
		pageFinished = true;
		LogUtil.d("onPageFinished:" + url);
	}

	@Override
	public void onReceivedHttpError(WebView view, WebResourceRequest request,
									WebResourceResponse errorResponse) {

		super.onReceivedHttpError(view, request, errorResponse);
		Log.d(TAG, "onReceivedHttpError:" + errorResponse.getReasonPhrase());
		if (request.isForMainFrame()) {
			showErrorPage(view);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// A new load after a finished one clears errorPageShown, so that load's onPageFinished can
		// remove the error view.
		if (pageFinished) {
			errorPageShown = false;
		}
		pageFinished = false;
		super.onPageStarted(view, url, favicon);
		LogUtil.d("onPageStarted:" + url);
	}

	@Override
	@Deprecated
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Log.d(TAG, "errorCode:" + errorCode);
		Log.d(TAG, "description:" + description);
		// URLs containing "favicon.ico" or "hm.baidu.com" never show the error page. Other URLs
		// show it only for host lookup, connect and timeout errors. This older callback has no
		// main-frame check.
		if (!failingUrl.contains("favicon.ico") && !failingUrl.contains("hm.baidu.com")) {
			if (errorCode == WebViewClient.ERROR_HOST_LOOKUP
					|| errorCode == WebViewClient.ERROR_CONNECT
					|| errorCode == WebViewClient.ERROR_TIMEOUT) {
				showErrorPage(view);
			}
		}
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		if (!request.getUrl().toString().contains("favicon.ico")
                && !request.getUrl().toString().contains("hm.baidu.com")) {
            int errorCode = error.getErrorCode();
            // Here only main-frame requests count, so a failed sub-resource leaves the page
            // visible.
            if (request.isForMainFrame() && (errorCode == ERROR_HOST_LOOKUP
                    || errorCode == ERROR_CONNECT
                    || errorCode == ERROR_TIMEOUT)) {
                showErrorPage(view);
            }
        }
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		// The base WebViewClient cancels the load on an SSL error.
		super.onReceivedSslError(view, handler, error);
		Log.d(TAG, "onReceivedSslError:" + error.getUrl());
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webview, String url) {
		if (!TextUtils.isEmpty(url)) {
			try {
				// http and https URLs load in this WebView, and any other scheme goes to
				// startActivity. With the no-argument constructor, activity is null. The inner
				// catch then swallows the failure, and true is still returned.
				if (url.startsWith("https") || url.startsWith("http:")) {
					webview.loadUrl(url);
				} else {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						activity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			} catch (Exception e) {
				Log.d(TAG, "msg:" + e.getMessage());
			}

		}
		return false;
	}

	protected void hideErrorPage(WebView view) {
		if (errorPageEnabled && errorView != null && !errorPageShown) {
			ViewGroup parent = (ViewGroup) errorView.getParent();
			if (parent != null) {
				if (parent.indexOfChild(errorView) != -1) {
					parent.removeView(errorView);
				}
			}
			errorPageShown = false;
			errorView = null;
			// 500 ms after the error view is removed, the WebView is handed to a
			// WebViewShowRunnable.
			view.postDelayed(new WebViewShowRunnable(this, view), 500);
		}
	}

	protected void showErrorPage(WebView view) {
		if (errorPageEnabled) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (errorView == null) {
				// Without a constructor Activity, MLSDK's context is used to inflate the layout.
				if (activity == null) {
					activity = MLSDK.getInstance().getContext();
				}
				errorView = View.inflate(activity, ResourceHelper.getIdentifier(activity, "R.layout.ml_load_layout_error"), null);
				errorView.setOnClickListener(new WebViewReloadListener(this, view));
			}
			// The WebView must already sit in a ViewGroup. The error view takes its slot and
			// layout params while the WebView is set to GONE. An error view that is already in the
			// parent is not added twice.
			int indexWebView = parent.indexOfChild(view);
			if (parent.indexOfChild(errorView) == -1) {
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				view.setVisibility(View.GONE);
				parent.addView(errorView, indexWebView, layoutParams);
			}
			errorPageShown = true;
		}
	}
}
