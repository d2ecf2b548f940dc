/*
 * Hosts a payment web page in a WebView and hands links in other schemes to outside apps. onCreate
 * resolves the layout and views through ResourceHelper, enables JavaScript with a user-agent
 * suffix, installs JavaBind and NetWebViewClient, and loads the url extra. The client loads
 * http(s) links in place and passes other schemes to openExternalUrl. That method starts an
 * ACTION_VIEW intent and finishes the activity, or on failure calls the page's webViewErr
 * function. The wxHandled flag, shared by onPageStarted and shouldOverrideUrlLoading, lets only
 * the first weixin link go out.
 */
package com.lorrato;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.lorrato.sdk.SLSDK;
import com.syvador.utils.ResourceHelper;

import java.util.List;

public class NetActivity extends MLBaseActivity
{
	WebView webView;
	private Button payCancelButton;
	boolean wxHandled = false;

	// 用外部应用打开链接；失败时通知页面
	static void openExternalUrl(NetActivity activity, String url) {
		try {
			if ((url.toLowerCase().startsWith("alipays://platformapi/startApp?".toLowerCase())
					|| url.toLowerCase().startsWith("intent://platformapi/startapp?".toLowerCase()))
					&& url.startsWith("intent://platformapi/startapp")) {
				url = url.replaceFirst("intent://platformapi/startapp\\?", "alipays://platformapi/startApp?");
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
			
			// This runs only if startActivity did not throw, so the page stays open when no app
			// can handle the URL.
			activity.finish();
		} catch (Exception e) {
			e.printStackTrace();
			// Backslashes are escaped before quotes so the backslashes added for quotes are not
			// doubled. For example, a"b becomes a\"b inside the JavaScript string literal.
			String escapedUrl = url.replace("\\", "\\\\").replace("\"", "\\\"");
			activity.webView.loadUrl("javascript:webViewErr(\"" + escapedUrl + "\")");
		}
	}

	static void markWxHandled(NetActivity activity) {
		activity.wxHandled = true;
	}

	/**
	 * Scans every installed package for the exact name below. A null package list counts as not
	 * installed.
	 */
	public static boolean isWxInstall(Context context) {

		PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息

		if(pinfo != null){
			for (int i = 0; i < pinfo.size(); i++) {
				if(pinfo.get(i).packageName.equals("com.tencent.mm")) {
					return true;
				}
			}
			return false;
		}
		return false;

	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Ids are resolved by name at runtime through ResourceHelper.getIdentifier, which returns
		// 0 when the name is not found.
		this.setContentView(ResourceHelper.getIdentifier(SLSDK.getInstance().getContext(), "R.layout.activity_net"));
		
		payCancelButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_btn_pay_cancel"));
		webView = (WebView) findViewById(ResourceHelper.getIdentifier(SLSDK.getInstance().getContext(), "R.id.net_webview"));
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		
		String ua = settings.getUserAgentString();
		// Pages see the stock user-agent string with this fixed browser token appended.
		settings.setUserAgentString(ua + " OppoBrowser/4.6.5.3");
		
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDomStorageEnabled(true);
		settings.setGeolocationEnabled(true);
		
		webView.addJavascriptInterface(new JavaBind(this), "JavaBind");
		webView.setWebViewClient(new NetWebViewClient(this));
		webView.setWebChromeClient(new WebChromeClient());
		
		payCancelButton.setOnClickListener(new FinishClickListener(this));
		
		// A missing or empty url extra leaves the WebView blank.
		final String url = this.getIntent().getStringExtra("url");
		if (url != null && !url.equals("")) {
			webView.loadUrl(url);
		}

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(Intent.ACTION_VIEW.equals(intent.getAction())){
			Uri data = intent.getData();
			Log.e("new intent", "url:" + data);
			if (data != null){
				// The activity closes only when the data text contains "mlp" followed by the
				// current channel value. The WebView is destroyed before finish().
				if (data.toString().indexOf("mlp" + SLSDK.getInstance().getCurrChannel()) != -1) {
					Log.e("NetActivity", "close NetActivity : " + data.toString());
					webView.destroy();
					finish();
				}
			}
		}
	}

	public static class JavaBind {
		final NetActivity activity;

		public JavaBind(NetActivity activity) {
			this.activity = activity;
		}

		// 支付页调用 JavaBind.close() 关闭本页
		@JavascriptInterface
		public void close() {
			activity.finish();
		}
	}

	static class NetWebViewClient extends WebViewClient {

		final NetActivity activity;
	
		NetWebViewClient(NetActivity activity) {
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

			// Ordinary page starts pass through. The first weixin URL to reach this callback is
			// taken over instead: the flag is set so later callbacks skip it, the WebView is
			// hidden, and the link goes to openExternalUrl.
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
			// An empty URL returns false, so the WebView handles it itself.
			if(url.equals(""))
			{
				return false;
			}else
			{

				try {
					// http and https URLs are reloaded in this same WebView. The https check has
					// no colon, so any URL starting with https qualifies.
					if (url.startsWith("http:") || url.startsWith("https")) {
						view.loadUrl(url);
						return true;
					}
					// Once the flag is set, any later weixin link is consumed without action.
					// Because every non-web link that reaches the next line sets the flag, any
					// earlier external link also blocks later weixin links.
					if (activity.wxHandled && url.startsWith("weixin"))
						return true;
				
					NetActivity.markWxHandled(activity);

					if (url.startsWith("weixin")) {
						// If the package is missing, a warning is posted to the main thread and
						// the link is consumed without launching anything. The flag stays set.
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
				// Reached only when an exception is thrown above, letting the WebView try the URL
				// itself.
				return false;
			}
		}
	}
}
