/*
 * Shows a portrait, full-screen WebView that loads either an http(s) page passed in the launching
 * Intent or a support or forum page chosen by its "type" extra. onCreate sets up the window, the
 * WebView settings, a script bridge, a WebViewClient and a chrome client, and then loads the
 * resolved URL. NetWebViewClient shares two flags with the activity. pageIsFinished and loadError
 * decide when an inflated error view replaces the WebView and when that view is removed again.
 * Each finished page saves the "tribune" cookie into preferences, and syncCookie writes it back
 * into the CookieManager before later loads. Image picks come back through onActivityResult, which
 * hands them to whichever upload callback is pending and then clears it.
 */
package com.melredor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.utils.JSEditBoxUtils;
import com.melredor.sdk.utils.ResourceHelper;
import com.melredor.sdk.utils.ThirdGetParamsTool;

import org.json.JSONObject;

public class CustomerServiceActivity extends Activity {

	private LinearLayout webParentView;
	private WebView webView;
	private Button pay_cancel;
	private View mErrorView;
	private SharedPreferences preferences;
	/**
	 * Set only from the "type" extra. It stays null when the type matches neither case or the
	 * forum channel id is too short, and then nothing is loaded.
	 */
	private String csUrl;
	
	final String TAG = CustomerServiceActivity.class.getSimpleName();
	/**
	 * Filled by syncCookie, or on demand by saveCookies; both take the CookieManager singleton.
	 */
	private CookieManager cookieManager;

	private boolean customizeErrorPage = true;		// 是否需要自定义错误页面
	private DownloadCompleteReceiver mDownloadCompleteReceiver;

	private static final int FILE_CHOOSER_RESULT_CODE = 10001;  //选择图片的请求码

	ValueCallback uploadMessage; // 文件选择回调（单个Uri）
	ValueCallback uploadMessageAboveL; // 文件选择回调（Uri数组）

	/**
	 * Set by showErrorPage. onPageStarted clears it only when the previous page had finished, so
	 * the error view outlives the onPageFinished that follows a failed load.
	 */
	boolean loadError;
	/**
	 * True from onPageFinished until the next onPageStarted.
	 */
	boolean pageIsFinished;

	private TextView ml_pay_title_tips;
	/**
	 * Holds the "type" extra. When it is "kf", shouldOverrideUrlLoading sends every http(s) link
	 * out of the WebView.
	 */
	String type;
	
	/**
	 * Back finishes the activity, but the event still goes to super, and super's result is
	 * returned.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		Log.d("sdf","OnKeyDown:"+keyCode);
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {   
        	finish();
        }   
        return super.onKeyDown(keyCode, event);   
    }

	/**
	 * The WebView is destroyed before super.onDestroy tears down the window.
	 */
	protected void onDestroy(){
		webView.destroy();
		super.onDestroy();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView below, or the window feature request is refused.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		hideBottomUIMenu();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				// 导航栏重新显示时延迟再次隐藏
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					// The hide-navigation bit is clear once the navigation bar is visible again,
					// and each such change posts one more delayed hide.
					if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							hideBottomUIMenu();
						}
					}, 3 * 1000);
					}
				}
			});
		}

		// Layout and view ids are looked up by name at runtime through ResourceHelper, not through
		// generated R fields.
		setContentView(ResourceHelper.getIdentifier(CustomerServiceActivity.this, "R.layout.activity_customservice"));
		Window window = getWindow();
		if (null != window && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Gives dark status bar icons on a light grey bar. The light-status-bar flag needs API
			// 23, hence the M check.
			window.setStatusBarColor(Color.parseColor("#F5F5F5"));
			View decor = window.getDecorView();
			decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}


		JSEditBoxUtils.assistActivity(this);
		preferences = getSharedPreferences("AccountVists", MODE_PRIVATE);

		webView = (WebView) findViewById(ResourceHelper.getIdentifier(CustomerServiceActivity.this, "R.id.net_webview"));
	 
		ml_pay_title_tips = (TextView) findViewById(ResourceHelper.getIdentifier(CustomerServiceActivity.this, "R.id.ml_pay_title_tips"));
		pay_cancel = (Button) findViewById(ResourceHelper.getIdentifier(CustomerServiceActivity.this, "R.id.ml_btn_pay_cancel"));

		// Default title. An xf_title extra or the forum branch overwrites it.
		ml_pay_title_tips.setText(ResourceHelper.getIdentifier(this, "R.string.ml_tt_customerService"));

		LinearLayout layout = (LinearLayout) findViewById(ResourceHelper.getIdentifier(CustomerServiceActivity.this, "R.id.web_layout_margin"));
		LinearLayout.LayoutParams lpa = (LinearLayout.LayoutParams) layout.getLayoutParams();
		// Only the bottom margin changes, set to the status bar height; the other three margins
		// are kept.
		lpa.setMargins(lpa.leftMargin, lpa.topMargin, lpa.rightMargin, getStatusBarHeight(CustomerServiceActivity.this));

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 

		WebSettings webSettings = webView.getSettings();
		// 设置是否支持JavaScript
		webSettings.setJavaScriptEnabled(true);

		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// 设置是否可以访问文件
		webSettings.setAllowFileAccess(true);

		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setUseWideViewPort(true);

		// 设置是否支持多窗口
		webSettings.setSupportMultipleWindows(true);

		webSettings.setLoadWithOverviewMode(true);

		// 打开appcache
		webSettings.setAppCacheEnabled(true);

		// DOM存储与定位
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setAppCacheMaxSize(Long.MAX_VALUE);

		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		webSettings.setDisplayZoomControls(false);

		webSettings.setTextZoom(100);
		// " Mobile " is appended only when the agent lacks it, so an agent that already contains
		// it is never changed.
		String userAgent = webSettings.getUserAgentString();
		if (!TextUtils.isEmpty(userAgent)) {
			if (!userAgent.contains("Mobile")) {
				userAgent += " Mobile ";
				webSettings.setUserAgentString(userAgent);
			}
		}
		// Page scripts reach the JavaBind object under the name "JavaBind", so a page can call
		// JavaBind.close() to finish this activity.
		webView.addJavascriptInterface(new JavaBind(this), "JavaBind");
		webView.setWebViewClient(new NetWebViewClient(this));
		webView.setWebChromeClient(new WebChromeClientImpl(this));
		pay_cancel.setOnClickListener(new CustomerServiceCloseListener(this));

		// An xf_url beginning with "http" (which also covers https) wins and returns early, so
		// type, csUrl and the cookie sync are skipped for it.
		Intent intent = getIntent();
		if (intent!=null) {
			String xf_url = intent.getStringExtra("xf_url");
			String xf_title = intent.getStringExtra("xf_title");
			if (xf_url!=null && xf_url.startsWith("http")) {
				if(xf_title!=null && xf_title.length()>0){
					ml_pay_title_tips.setText(xf_title);
				}
				webView.loadUrl(xf_url);
				return;
			}

			type = intent.getStringExtra("type");
			if( type!=null && type.equals("kf") ){
				String mainURL = "https://sdk.gameportal.example";
				// replace swaps every "sdk" in the base string for "kf". The extContentUrl extra
				// becomes the query, and a missing extra appends the text "null".
				String url = mainURL.replace("sdk","kf");
				csUrl = url + "/?" + intent.getStringExtra("extContentUrl");
			}else if( type!=null && type.equals("forum") ){
				ml_pay_title_tips.setText("社区");
				int currChannel = MLSDK.getInstance().getCurrChannel();
				String sdkCID = currChannel+"";
				// The channel id of the extra SDK, when one is present, takes the place of the
				// current SDK channel.
				if(ThirdGetParamsTool.isContainExtSdk()){
					int extChannelId = ThirdGetParamsTool.getExtChannelId();
					sdkCID = extChannelId+"";
				}
				// Only ids longer than five characters give a URL, built from their first five
				// characters. For example, 1234567 gives "12345", while an id such as 12345 leaves
				// csUrl null.
				if(sdkCID!=null && sdkCID.length()>5){
					csUrl = "https://www.forum-site.example/plate/index/"+sdkCID.substring(0,5)+"?" + intent.getStringExtra("extContentUrl");
					// The cookie is stored before loadUrl below, so the first forum request
					// already carries it.
					syncCookie(csUrl);
				}
			}
		}
		LogUtil.d("csUrl:"+csUrl);
		if(csUrl!=null && !csUrl.equals("")){
			webView.loadUrl(csUrl);
		}
	}

	/**
	 * Writes the flags into the window's layout attributes rather than the decor view, and only on
	 * Lollipop and later.
	 */
	protected void hideBottomUIMenu() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			WindowManager.LayoutParams attr = getWindow().getAttributes();
			attr.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
					View.SYSTEM_UI_FLAG_IMMERSIVE;

			getWindow().setAttributes(attr);
		}
	}

	/**
	 * Reads the platform "status_bar_height" dimension by name. It returns 0 when the activity is
	 * null or the resource is not found.
	 */
	private int getStatusBarHeight(Activity activity) {
		int statusHeigth = 0;
		if (activity != null) {
			int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resId > 0) {
				statusHeigth = activity.getResources().getDimensionPixelSize(resId);
			}
		}
		return statusHeigth;
	}

	/****
	 * 跳转其他应用
	 */
	final void toDoHttp_https(String url) {
		// Passes the URL to any app that handles ACTION_VIEW. If startActivity throws, for example
		// when no app matches, the page's webViewErr function gets the URL instead.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		} catch (Exception e) {
			// 链接文字作为脚本字符串传入；javascript: 地址执行前会做 % 解码，故 % 再转义一次
			webView.loadUrl("javascript:webViewErr(" + JSONObject.quote(url).replace("%", "%25") + ")");
		}
	}

	/**
	 * The error view is inflated once and put at the WebView's index with the WebView's layout
	 * params, while the WebView is set GONE. The indexOfChild check keeps repeated errors from
	 * adding the view twice.
	 */
	protected void showErrorPage(WebView view) {
		if (customizeErrorPage) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (mErrorView == null) {
				mErrorView = View.inflate(this, ResourceHelper.getIdentifier(CustomerServiceActivity.this, "R.layout.ml_load_layout_error"), null);
				mErrorView.setOnClickListener(new WebViewReloadListener(this, view));
			}
			int index = parent.indexOfChild(view);
			if (parent.indexOfChild(mErrorView) == -1) {
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				view.setVisibility(View.GONE);
				parent.addView(mErrorView, index, layoutParams);
			}
			loadError = true;
		}
	}

	/**
	 * 隐藏自定义错误页面
	 */

	protected void hideErrorPage(WebView view) {
		// Acts only when loadError is false. It removes the view and drops it so the next error
		// inflates a fresh one, then posts ShowWebViewRunnable to run 500 ms later.
		if (customizeErrorPage) {
			if (mErrorView != null && !loadError) {
				ViewGroup parent = (ViewGroup) mErrorView.getParent();
				if (parent != null && parent.indexOfChild(mErrorView) != -1) {
					parent.removeView(mErrorView);
				}
				loadError = false;
				mErrorView = null;
				view.postDelayed(new ShowWebViewRunnable(this, view), 500);
			}
		}
	}

	/**
	 * 注册OnDownloadCompleteReceiver接收器，并且将IntentFilter的action设置为DownloadManager.ACTION_DOWNLOAD_COMPLETE
	 */
	private void registerReciver() {
		// The receiver object is kept in a field so the same instance can later be passed to
		// unregisterReceiver.
		mDownloadCompleteReceiver = new DownloadCompleteReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(mDownloadCompleteReceiver, filter); // 设置过滤器
	}

	// 使用系统下载管理器下载到公共下载目录
	private void downloadBySystem(String url, String contentDisposition, String mimeType) {
		// Metered networks are refused and roaming is allowed. The file is hidden from the
		// Downloads UI, but a notification shows once it completes.
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.allowScanningByMediaScanner();
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setAllowedOverMetered(false);
		request.setVisibleInDownloadsUi(false);
		request.setAllowedOverRoaming(true);
		// The name is guessed from the URL, Content-Disposition and MIME type, and the file is
		// saved under the public Downloads directory.
		String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
		Log.d(TAG, "fileName:{}" + fileName);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		// enqueue returns the id that an ACTION_DOWNLOAD_COMPLETE broadcast reports for this
		// download.
		long downloadId = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
		Log.d(TAG, "downloadId:{}" + downloadId);
	}

	/**
	 * Stores the saved "tribune" entry (an empty string when none was saved) as a cookie for the
	 * URL. It persists it with flush on Lollipop and later, or with CookieSyncManager before that.
	 * Any exception is swallowed, and the page then loads without it.
	 */
	final void syncCookie(String url) {
		try {
			String cookieValue =  preferences.getString("tribune","");
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
			}

			cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.setCookie(url, cookieValue);

			Log.d(TAG,"syncCookie tribune:"+cookieValue);

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				cookieManager.flush();
			} else {
				CookieSyncManager.createInstance(this);
				CookieSyncManager.getInstance().sync();
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Splits the cookie string on ";" and saves each piece that contains "tribune", so the last
	 * matching piece wins and keeps its leading space. For example, "a=1; tribune=x" stores "
	 * tribune=x". commit writes synchronously.
	 */
	public void saveCookies(String url){
		if (cookieManager == null) {
			cookieManager = CookieManager.getInstance();
		}
		String allCookies = cookieManager.getCookie(url);
		if(allCookies != null && allCookies.length()>0){
			String[] cookies = allCookies.split(";");
			for(String cookie : cookies) {
				if(cookie.contains("tribune")){
					preferences.edit().putString("tribune", cookie).commit();
					Log.d(TAG,"tribune11:"+cookie);
				}
			}
		}
	}

	/**
	 * The pick returns through onActivityResult under FILE_CHOOSER_RESULT_CODE.
	 */
	final void openImageChooserActivity() {
		Log.d(TAG,"openImageChooserActivity");
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		i.setDataAndType( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(i,FILE_CHOOSER_RESULT_CODE);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == FILE_CHOOSER_RESULT_CODE) {
			// With no callback waiting, the result is dropped.
			if (null == uploadMessage && null == uploadMessageAboveL) return;
			//获取返回数据  
			Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
			// The array callback takes precedence. Each callback is set to null after one
			// delivery, so one result is never reported twice.
			if ( uploadMessageAboveL != null) {
				onActivityResultAboveL(requestCode, resultCode, intent);
			}
			else if (uploadMessage != null) {
				uploadMessage.onReceiveValue(result);
				uploadMessage = null;
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
		if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) {
			return;
		}
		// On cancel the callback gets null. ClipData fills one Uri per item, but a non-null data
		// string then replaces the whole array with that single Uri.
		Uri[] results = null;
		if (resultCode == Activity.RESULT_OK) {
			if (intent != null) {
				String dataString = intent.getDataString();
				ClipData clipData = intent.getClipData();
				if (clipData != null) {
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}

				if (dataString != null)
					results = new Uri[]{Uri.parse(dataString)};
			}
		}
		uploadMessageAboveL.onReceiveValue(results);
		uploadMessageAboveL = null;
	}

	public static class JavaBind {
	    final CustomerServiceActivity activity;

	    public JavaBind(CustomerServiceActivity activity) {
	        this.activity = activity;
	    }

	    @JavascriptInterface
	    public void close() {
	        activity.finish();
	    }
	}

	static class NetWebViewClient extends WebViewClient {
	    final CustomerServiceActivity activity;

	    NetWebViewClient(CustomerServiceActivity activity) {
	        this.activity = activity;
	    }

	    @Override
	    public void onPageFinished(WebView webView, String url) {
	        super.onPageFinished(webView, url);
	        // Order: hide any error view, mark the page finished, then save the cookies for the
	        // URL that finished loading.
	        this.activity.hideErrorPage(webView);
	        this.activity.pageIsFinished = true;
	        this.activity.saveCookies(url);
	    }

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        if (url != null) {
	            if (url.equals("")) {
	                return false;
	            }
	            try {
	                String prefix = url.substring(0, 5);
	                if (prefix.equals("http:") || prefix.equals("https")) {
	                    if (this.activity.type != null && this.activity.type.equals("kf")) {
	                        this.activity.toDoHttp_https(url);
	                        return true;
	                    }
	                    this.activity.syncCookie(url);
	                    view.loadUrl(url);
	                    return true;
	                }
	                this.activity.toDoHttp_https(url);
	                return true;
	            } catch (Exception e) {
	                return false;
	            }
	        }
	        return false;
	    }

	    @Override
	    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
	        Log.e(this.activity.TAG, "request:" + webResourceRequest.getUrl());
	        // Failures of favicon requests and of one fixed host are ignored. Only main-frame
	        // connect, timeout and host-lookup errors show the error view.
	        if (!webResourceRequest.getUrl().toString().contains("favicon.ico") && !webResourceRequest.getUrl().toString().contains("hm.baidu.com")) {
	            int errorCode = webResourceError.getErrorCode();
	            if (webResourceRequest.isForMainFrame() && (errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_TIMEOUT || errorCode == WebViewClient.ERROR_HOST_LOOKUP)) {
	                this.activity.showErrorPage(webView);
	            }
	        }
	    }

	    @Override
	    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
	        // An error raised before the previous page finished keeps loadError set across this
	        // new start.
	        if (this.activity.pageIsFinished) {
	            this.activity.loadError = false;
	        }
	        this.activity.pageIsFinished = false;
	        super.onPageStarted(webView, url, favicon);
	    }

	    @Override
	    @Deprecated
	    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
	        // This older overload has no error-code filter, so any failure apart from the two URL
	        // exclusions shows the error view.
	        if (!failingUrl.contains("favicon.ico") && !failingUrl.contains("hm.baidu.com")) {
	            this.activity.showErrorPage(webView);
	        }
	    }
	}
}
