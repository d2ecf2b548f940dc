package com.solnomex.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

import com.solnomex.utils.ResourceHelper;
import com.melredor.MLBaseActivity;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLPropertiesUtils;

import org.json.JSONObject;

public class ServiceGame extends MLBaseActivity
{
  private Button service_cancel;
  private WebView webView;

  final void toDoHttp_https(String url)
  {
	try {
	  Intent intent = new Intent(Intent.ACTION_VIEW);
	  intent.setData(Uri.parse(url));
	  // Any exception, such as no installed app handling the URI, is caught, so a bad link keeps
	  // the user on this screen and is reported to the page.
	  startActivity(intent); } catch (Exception e) {
		  // 以转义后的字符串字面量传入，避免注入脚本
		  webView.loadUrl("javascript:webViewErr(" + JSONObject.quote(url) + ")");
	  }
  }

  @SuppressLint({"SetJavaScriptEnabled"})
  protected void onCreate(Bundle savedInstanceState)
  {
	setContentView(ResourceHelper.getIdentifier(this,"R.layout.ml_service_game"));
	super.onCreate(savedInstanceState);

	this.webView = ((WebView)findViewById(ResourceHelper.getIdentifier(this,"R.id.service_webview")));
	this.service_cancel = ((Button)findViewById(ResourceHelper.getIdentifier(this,"R.id.ml_btn_service_cancel")));
	this.webView.getSettings().setJavaScriptEnabled(true);

	webView.setWebViewClient(new NetWebViewClient(this));
	webView.setWebChromeClient(new WebChromeClient());
	this.service_cancel.setOnClickListener(new View.OnClickListener()
	{
	  public void onClick(View v)
	  {
	    ServiceGame.this.finish();
	    ServiceGame.this.overridePendingTransition(0, 0);
	  }
	});
	String url = MLSDK.getInstance().getMainURL() + "/v3/uc/agreement?channelId=" + MLSDK.getInstance().getCurrChannel() + "&bar=0";
	
	if (MLPropertiesUtils.getIsSLMoGuang())
	{
		url = "https://frontcdn.example/uc/agreement.html";
	}
	Log.d("dev","url:"+url);
	if ((url != null) && (!url.equals(""))) {
	  this.webView.loadUrl(url);
	}
	return;
  }
}
