package com.lorrato;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorrato.sdk.SLSDK;

class NetActivity$NetWebViewClient extends WebViewClient {

	final NetActivity activity;
	
	NetActivity$NetWebViewClient(NetActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		Log.d("TEST","onPageFinished");
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		Log.d("TEST","onPageStarted");

		if (activity.wxHandled || !url.startsWith("weixin")) {
			super.onPageStarted(view, url, favicon);
			return;
		}
		
		NetActivity.markWxHandled(activity);
		activity.webView.setVisibility(View.INVISIBLE);
		NetActivity.openExternalUrl(activity, url);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url)
	{
		return super.shouldInterceptRequest(view, url);
	}

	@Override
	@Deprecated
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

		Log.d("TEST", "onReceivedError :shouldOverrideUrlLoading:" + description + "viewgetUrl:" + view.getUrl() + " failingUrl" + failingUrl);

		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) { // 默认处理方式 handler.cancel()，WebView变成空白页
		Log.d("TEST","onReceivedSslError"+sslError);

		super.onReceivedSslError(webView, sslErrorHandler, sslError);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		Log.e("TEST","shouldOverrideUrlLoading:"+url);
		if(url.equals(""))
		{
			return false;
		}else
		{

			try {
				if (url.startsWith("http:") || url.startsWith("https")) {
					view.loadUrl(url);
					return true;
				}
				if (activity.wxHandled && url.startsWith("weixin"))
					return true;
				
				NetActivity.markWxHandled(activity);

				if (url.startsWith("weixin")) {
					if (!NetActivity.isWxInstall(activity)) {
						SLSDK.getInstance().runOnMainThread(new WeChatWarnRunnable(this));
						return true;
					}
				}

				NetActivity.openExternalUrl(activity, url);
				return true;
			} catch (Exception e) {
				Log.e("NetActivity", "msg:" + e.getMessage());
			}
			return false;
		}
	}
}
