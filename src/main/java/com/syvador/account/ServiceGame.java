package com.syvador.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.syvador.utils.ResourceHelper;
import com.lorrato.MLBaseActivity;
import com.lorrato.sdk.SLSDK;

import org.json.JSONObject;

public class ServiceGame extends MLBaseActivity {
	private Button service_cancel;
	private String url;
	private WebView webView;

	/**
	 * Any exception from startActivity, such as no app for the scheme, is reported to the page
	 * rather than thrown.
	 */
	final void toDoHttp_https(String mUrl) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(mUrl));
			startActivity(intent);
		} catch (Exception e) {
			// 以 JS 字符串字面量传入，避免注入
			webView.loadUrl("javascript:webViewErr(" + JSONObject.quote(mUrl) + ")");
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(ResourceHelper.getIdentifier(this,
				"R.layout.ml_service_game"));
		super.onCreate(savedInstanceState);
		webView = (WebView) findViewById(ResourceHelper.getIdentifier(this,
				"R.id.service_webview"));
		service_cancel = (Button) findViewById(ResourceHelper.getIdentifier(
				this, "R.id.ml_btn_service_cancel"));
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webView.addJavascriptInterface(new JavaBind(ServiceGame.this),
				"JavaBind");
		webView.setWebViewClient(new NetWebViewClient(ServiceGame.this));
		webView.setWebChromeClient(new WebChromeClient());
		service_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// The agreement page is the default; only the extra from equal to privacy switches to the
		// privacy page.
		url = SLSDK.getInstance().getMainURL()+ "/v3/uc/agreement?channelId="+ SLSDK.getInstance().getCurrChannel()+"&bar=0";
		Intent intent = getIntent();
		if (intent != null) {
			String from = intent.getStringExtra("from");
			if (from != null && from.equals("privacy")) {
				url = SLSDK.getInstance().getMainURL()+ "/v3/uc/privacy?channelId="+ SLSDK.getInstance().getCurrChannel()+"&bar=0";
			}
		}
		if (null != url && !url.equals("")) {
			webView.loadUrl(url);
		}
	}

	public static class JavaBind {
		final ServiceGame serviceGame;

		public JavaBind(ServiceGame serviceGame) {
			this.serviceGame = serviceGame;
		}

		@JavascriptInterface
		public void close() {
			serviceGame.finish();
		}
	}

	static class NetWebViewClient extends WebViewClient {
		final ServiceGame serviceGame;

		NetWebViewClient(ServiceGame serviceGame) {
			this.serviceGame = serviceGame;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String Prefix = "";
			if (!url.equals("")) {
				try {
					Prefix = url.substring(0, 5);
					if (Prefix.equals("http:") || Prefix.equals("https")) {
						view.loadUrl(url);
					} else {
						serviceGame.toDoHttp_https(url);
					}
					// True tells the WebView the load is handled; a URL shorter than five
					// characters throws in substring and returns false, leaving the load to the
					// WebView.
					return true;
				} catch (Exception e) {
					return false;
				}
			} else {
				return false;
			}
		}
	}

}
