/*
 * Watches page loads and navigation for an EngView web view. It keeps EngView.userAgentSuffix on
 * the user agent and sends weixin, alipays and intent payment URLs to EngView's pay handling
 * instead of loading them. Load errors are only logged.
 */
package com.melredor.sdk;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class EngWebViewClient extends WebViewClient {
   final EngView engView;

   EngWebViewClient(EngView engView) {
      this.engView = engView;
   }

   @Override
   public final void onPageStarted(WebView view, String url, Bitmap favicon) {
      Log.d("EngView", "onPageStarted:" + url);
      WebSettings settings = view.getSettings();
      String userAgent = settings.getUserAgentString();
      if(!userAgent.contains(EngView.userAgentSuffix)) {
         userAgent = userAgent + " " + EngView.userAgentSuffix;
      }

      Log.e("sdf001", "sas:" + userAgent);
      settings.setUserAgentString(userAgent);
      // While the ui view is not showing, a page load that starts with a weixin URL hides this web
      // view and hands the URL to the pay handler; the super call is skipped.
      if(!this.engView.uiShowing && url.startsWith("weixin")) {
         EngView.prepareWeixinPay(this.engView);
         view.setVisibility(View.GONE);
         EngView.handleWeixinPayUrl(this.engView, view, url);
      } else {
         super.onPageStarted(view, url, favicon);
      }

   }

   @Override
   public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      Log.e("webView", errorCode + ":" + description + " >> " + failingUrl);
   }

   @Override
   public final boolean shouldOverrideUrlLoading(WebView view, String url) {
      Log.d("EngView", "shouldOverrideUrlLoading:" + url);

      try {
         // Favicon requests are swallowed by returning true.
         if(url.contains("favicon.ico")) {
            return true;
         }

         // The alipays and intent prefixes are matched case-insensitively, weixin is not; any
         // other URL gets WebView's default handling.
         if(!url.startsWith("weixin") && !url.toLowerCase().startsWith("alipays://platformapi/startApp?".toLowerCase()) && !url.toLowerCase().startsWith("intent://platformapi/startapp?".toLowerCase())) {
            return super.shouldOverrideUrlLoading(view, url);
         }

         // A weixin URL that arrives while the ui view is showing is swallowed without pay
         // handling.
         if(this.engView.uiShowing && url.startsWith("weixin")) {
            return true;
         }

         EngView.prepareWeixinPay(this.engView);
         EngView.handleWeixinPayUrl(this.engView, view, url);
      } catch (Exception e) {
         e.printStackTrace();
         // Any exception falls back to default handling.
         return super.shouldOverrideUrlLoading(view, url);
      }

      return true;
   }
}
