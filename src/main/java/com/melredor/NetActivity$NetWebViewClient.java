package com.melredor;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melredor.sdk.MLSDK;

class NetActivity$NetWebViewClient extends WebViewClient{
	final NetActivity activity;
	NetActivity$NetWebViewClient(NetActivity activity){
		this.activity = activity;
	}
	@Override
    public void onPageFinished(WebView view, String url) {
        Log.d("NetActivityUtils","onPageFinished");
        super.onPageFinished(view, url);
    }
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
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
        if(url.equals(""))
            return false;
        try{
            if(url.startsWith("http:") || url.startsWith("https")){
                view.loadUrl(url);
                return true;
            }else{
                if(activity.weixinHandled && url.startsWith("weixin")){
                    return true;
                }
                activity.weixinHandled = true;
                if(url.startsWith("weixin")){
                    boolean flag = NetActivity.isWxInstall(activity);
                    if(!flag){
                        MLSDK.getInstance().runOnMainThread(new ShowPayHintTask(NetActivity$NetWebViewClient.this));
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
        return false;
    }
}
