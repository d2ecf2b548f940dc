package com.lorrato;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.lorrato.sdk.SLSDK;
import com.lorrato.sdk.utils.ResourceHelper;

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
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
			
			activity.finish();
		} catch (Exception e) {
			e.printStackTrace();
			String escapedUrl = url.replace("\\", "\\\\").replace("\"", "\\\"");
			activity.webView.loadUrl("javascript:webViewErr(\"" + escapedUrl + "\")");
		}
	}

	static void markWxHandled(NetActivity activity) {
		activity.wxHandled = true;
	}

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
		
		this.setContentView(ResourceHelper.getIdentifier(SLSDK.getInstance().getContext(), "R.layout.activity_net"));
		
		payCancelButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_btn_pay_cancel"));
		webView = (WebView) findViewById(ResourceHelper.getIdentifier(SLSDK.getInstance().getContext(), "R.id.net_webview"));
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		
		String ua = settings.getUserAgentString();
		settings.setUserAgentString(ua + " OppoBrowser/4.6.5.3");
		
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDomStorageEnabled(true);
		settings.setGeolocationEnabled(true);
		
		webView.addJavascriptInterface(new NetActivity$JavaBind(this), "JavaBind");
		webView.setWebViewClient(new NetActivity$NetWebViewClient(this));
		webView.setWebChromeClient(new WebChromeClient());
		
		payCancelButton.setOnClickListener(new FinishClickListener(NetActivity.this));
		
		final String url = this.getIntent().getStringExtra("url");
		if (url != null && !url.equals("")) {
			webView.loadUrl(url);
		}

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if("android.intent.action.VIEW".equals(intent.getAction())){
			Uri data = intent.getData();
			Log.e("new intent", "url:" + data);
			if (data != null){
				if (data.toString().indexOf("mlp" + SLSDK.getInstance().getCurrChannel()) != -1) {
					Log.e("NetActivity", "close NetActivity : " + data.toString());
					webView.destroy();
					finish();
				}
			}
		}
	}
	
}
