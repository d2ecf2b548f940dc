/*
 * Full-screen web page host opened from the floating button: onCreate configures a WebView with
 * JavaScript, DOM storage, no cache and an extended user agent, attaches CenterWebViewClient, and
 * closes through CenterCloseClickListener when the area outside the page is tapped. The WebView is
 * paused and resumed with the activity, and onDestroy detaches and destroys it and then shows the
 * floating button again through the FloatingView singleton. The back key is swallowed, so the page
 * is left only through the outside area or the page itself.
 */
package com.lorrato.sdk.ball;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.lorrato.MLBaseActivity;
import com.syvador.utils.ResourceHelper;

import org.json.JSONObject;

public class XFCenterActivity extends MLBaseActivity {
	public static final String TAG = XFCenterActivity.class.getSimpleName();
	private LinearLayout outsideView;
	WebView webView;
	private CookieManager cookieManager;
	private SharedPreferences preferences;

	// opens the url in an external app, reporting failures back to the page
	static void openExternalUrl(XFCenterActivity activity, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
			return;
		} catch (Exception e) {
			activity.webView.loadUrl("javascript:webViewErr(" + JSONObject.quote(url) + ")");
			return;
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 1);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_float_web_view"));
		preferences = getSharedPreferences("AccountVists", MODE_PRIVATE);
		webView = (WebView) findViewById(ResourceHelper.getIdentifier(this, "R.id.webview"));
		outsideView = (LinearLayout) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_outside_view"));
		WebSettings webSettings = webView.getSettings();//获得WebView的设置
		webView.setHorizontalScrollBarEnabled(false);//水平滚动条
		webView.setVerticalScrollBarEnabled(false);//垂直滚动条
		webSettings.setJavaScriptEnabled(true);//JS脚本可用
		// Keeps the default user agent and appends a fixed browser token to it.
		String ua = webSettings.getUserAgentString();
		// 设置UA
		webSettings.setUserAgentString(ua + " OppoBrowser/4.6.5.3");
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许JS自动打开窗口
		webSettings.setAllowFileAccess(true);//允许访问文件
		webSettings.setBuiltInZoomControls(true);//启用内置缩放
		webSettings.setDomStorageEnabled(true);//DOM存储API可用
		webSettings.setGeolocationEnabled(true);//允许申请地理位置权限
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// API 21 and above: http content is not loaded into https pages.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
		webSettings.setDatabaseEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setTextZoom(100);//文字缩放

		webView.setWebViewClient(new CenterWebViewClient(this));
		webView.setWebChromeClient(new WebChromeClient());
		outsideView.setOnClickListener(new CenterCloseClickListener(this));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// The WebView is removed from its parent before destroy, which requires that parent to
			// be a ViewGroup.
			webView.clearHistory();
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.destroy();
			webView = null;
		}
		
		// Requires the floating view to have been added, since getView returns null otherwise.
		FloatingView.get(this).getView().setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Forwarding pause and resume lets the WebView stop and restart its own processing with
		// the activity.
		webView.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	public void saveCookies(String url)
	{
		// The shared CookieManager is fetched lazily on first use; nothing further happens when
		// the url has no cookies.
		if(cookieManager == null) {
			cookieManager = CookieManager.getInstance();
		}
		String cookieString = cookieManager.getCookie(url);
		if(cookieString == null || cookieString.length() <= 0) {  
			return;  
		}
		cookieString.split(";");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK :
				// Returning true consumes back so the activity stays open.
				return true;
			default :
				return super.onKeyDown(keyCode, event);
		}
	}
}
