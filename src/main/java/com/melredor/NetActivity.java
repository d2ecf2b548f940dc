/*
 * Hosts a payment web page in a WebView and hands non-web links to other apps. onCreate configures
 * the WebView, exposes JavaBind to page script, installs NetWebViewClient and loads the "url"
 * extra. NetWebViewClient keeps http(s) navigation inside the WebView and passes other schemes to
 * openUrl, which fires an ACTION_VIEW intent and finishes the activity. The shared weixinHandled
 * flag lets a "weixin" link be launched at most once. onNewIntent closes the page when a VIEW
 * intent carries the channel's "mlp" marker.
 */
package com.melredor;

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

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.ResourceHelper;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class NetActivity extends MLBaseActivity {
    private Button cancelButton;
    WebView webView;
    /**
     * Set by both onPageStarted and shouldOverrideUrlLoading; once true, further "weixin" URLs are
     * ignored.
     */
    boolean weixinHandled = false;
    /**
     * Scans every installed package for one fixed package name. A null list counts as not
     * installed.
     */
    public static boolean isWxInstall(Context context) {
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> pkgList = manager.getInstalledPackages(0);
        if (null == pkgList) {
            return false;
        }
        for (int i = 0; i < pkgList.size(); i++) {
            PackageInfo pI = pkgList.get(i);
            if (pI.packageName.equals("com.tencent.mm")) {
                return true;
            }
        }
        return false;
    }
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getIdentifier(this, "R.layout.activity_net"));// 页面布局
        cancelButton = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_btn_pay_cancel"));
        webView = (WebView) findViewById(ResourceHelper.getIdentifier(this, "R.id.net_webview"));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Appends a fixed browser token to the default user agent.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " OppoBrowser/4.6.5.3");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);


        // Page script can call JavaBind.close() to finish this activity.
        webView.addJavascriptInterface(new JavaBind(this), "JavaBind");
        //设置Web视图
        webView.setWebViewClient(new NetWebViewClient(this));
        webView.setWebChromeClient(new WebChromeClient());
        cancelButton.setOnClickListener(new NetCloseListener(this));

        //通过获得Intent传递数据
        Intent intent=getIntent();
        // A missing or empty url leaves the WebView blank.
        String net_url = intent.getStringExtra("url");
        //加载需要显示的网页
        if(net_url!=null && !net_url.equals(""))
            webView.loadUrl(net_url);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only VIEW intents are checked. The URI must contain "mlp" followed by the channel id,
        // e.g. channel 12 needs "mlp12" anywhere in it; the WebView is then destroyed and the
        // activity finished.
        if(Intent.ACTION_VIEW.equals(intent.getAction())){
            Uri uri = intent.getData();
            Log.d("NetActivityUtils","url:"+uri);
            if(uri!=null && uri.toString().indexOf("mlp"+MLSDK.getInstance().getCurrChannel())!=-1 ){
                Log.d("NetActivity","close NetActivity : "+uri.toString());
                webView.destroy();
                finish();
            }
        }
    }
    static void openUrl(NetActivity activity,String url){
        try{
            if (url.toLowerCase().startsWith("alipays://platformapi/startApp?".toLowerCase()) ||
                    url.toLowerCase().startsWith("intent://platformapi/startapp?".toLowerCase())) {
                if(url.startsWith("intent://platformapi/startapp")){
                    url = url.replaceFirst(Pattern.quote("intent://platformapi/startapp?"),"alipays://platformapi/startApp?");
                }
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            activity.startActivity(intent);
            // Finishes only after startActivity succeeds.
            activity.finish();
        }catch(Exception e){
            e.printStackTrace();
            // If no app can handle the URL, the page's webViewErr is called with the URL as a JSON
            // string. "%" is sent as "%25" so the javascript: URL decodes back to a literal
            // percent sign.
            activity.webView.loadUrl("javascript:webViewErr("+JSONObject.quote(url).replace("%", "%25")+")");
        }
    }
    private final String logTag = "NetActivityUtils";

    public static class JavaBind {
    	final NetActivity activity;
    	public JavaBind(NetActivity activity){
    		this.activity = activity;
    	}
    	@JavascriptInterface
    	public void close() {
    		Log.d("NetActivityUtils", "JavaBind:close");
    		activity.finish();
    	}
    }

    static class NetWebViewClient extends WebViewClient{
    	final NetActivity activity;
    	NetWebViewClient(NetActivity activity){
    		this.activity = activity;
    	}
    	@Override
        public void onPageFinished(WebView view, String url) {
            Log.d("NetActivityUtils","onPageFinished");
            super.onPageFinished(view, url);
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A "weixin" page start hides the WebView and opens the link once. Later starts fall
            // through to the default.
            if(!activity.weixinHandled && url.startsWith("weixin")){
                activity.weixinHandled = true;
                activity.webView.setVisibility(View.INVISIBLE);
                NetActivity.openUrl(activity,url);
            }else
                super.onPageStarted(view, url, favicon);
        }



        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            Log.d("NetActivityUtils", "onReceivedError :shouldOverrideUrlLoading:"+ description+"viewgetUrl:"+view.getUrl()+" failingUrl"+failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            Log.d("NetActivityUtils", "onReceivedSslError"+error.getUrl());
            // The default handler cancels the load on SSL errors.
            super.onReceivedSslError(view, handler, error);
        }
        @SuppressWarnings("deprecation")
        @Override
        public WebResourceResponse shouldInterceptRequest(
                WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            Log.d("NetActivityUtils", "shouldOverrideUrlLoading:"+url);
            Log.d("NetActivityUtils", "shouldOverrideUrlLoading:");
            // Returning false for an empty URL lets the WebView handle it itself.
            if(url.equals(""))
                return false;
            try{
                // "http:" and "https" prefixes stay in this WebView, and true stops the default
                // loading.
                if(url.startsWith("http:") || url.startsWith("https")){
                    view.loadUrl(url);
                    return true;
                }else{
                    if(activity.weixinHandled && url.startsWith("weixin")){
                        return true;
                    }
                    // Any non-web scheme sets the flag, so later "weixin" page starts are not
                    // relaunched.
                    activity.weixinHandled = true;
                    if(url.startsWith("weixin")){
                        // Without the required app a hint is shown on the main thread and the page
                        // stays open.
                        if(!NetActivity.isWxInstall(activity)){
                            MLSDK.getInstance().runOnMainThread(new ShowPayHintTask(NetWebViewClient.this));
                            return true;
                        }
                    }
                    //通过Uri解析字符串转换为Uri对象
                    NetActivity.openUrl(activity,url);
                }
                return true;
            }catch(Exception e){
                Log.d("NetActivityUtils","msg:"+ e.getMessage());
            }
            // Reached only after an exception, letting the WebView try its own loading.
            return false;
        }
    }
}
