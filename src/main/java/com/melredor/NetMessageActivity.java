/*
 * Shows a titled web page taken from the "url" and "title" intent extras, with JavaScript and DOM
 * storage enabled and MLWebViewClient handling navigation. The page closes through the cancel
 * button's NetMessageCloseListener or when script calls JavaBind.close(). The WebView is destroyed
 * in onDestroy.
 */
package com.melredor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.melredor.sdk.utils.MLWebViewClient;
import com.melredor.sdk.utils.ResourceHelper;

public class NetMessageActivity extends MLBaseActivity {
    private WebView webView;
	private Button cancelButton;
	private TextView titleView;
    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the same layout as NetActivity; views are looked up by resource name.
        setContentView(ResourceHelper.getIdentifier(this, "R.layout.activity_net"));
        webView = (WebView) findViewById(ResourceHelper.getIdentifier(this, "R.id.net_webview"));
        titleView = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_pay_title_tips")); 
        cancelButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_btn_pay_cancel"));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        // The same browser token is appended to the user agent as in NetActivity.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " OppoBrowser/4.6.5.3");
        webView.addJavascriptInterface(new JavaBind(this), "JavaBind");
        webView.setWebViewClient(new MLWebViewClient(this));
        webView.setWebChromeClient(new WebChromeClient());
        Intent intent=getIntent();
        
        String net_url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        // A null title becomes "" so the title view shows nothing.
        if(title==null||title=="")
        	title ="";
        titleView.setText(title);
        cancelButton.setOnClickListener(new NetMessageCloseListener(this));
        // With no url the WebView stays blank.
        if(net_url!=null && !net_url.equals(""))
           webView.loadUrl(net_url);
    }
    @Override
    protected void onDestroy() {
       
        // The WebView is destroyed before super.onDestroy() runs.
        webView.destroy();
        super.onDestroy();
    }

    public static class JavaBind {
        final NetMessageActivity activity;

        public JavaBind(NetMessageActivity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void close() {
            activity.finish();
        }
    }
}
