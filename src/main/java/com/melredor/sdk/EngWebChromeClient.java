/*
 * Handles JavaScript alert, confirm and prompt calls and file-chooser requests for one of an
 * EngView's web views. Alerts and plain-text confirms become native dialogs whose button listener
 * settles the JsResult, while JSON confirms and JSON prompts go to EngView.dealConfirm and
 * EngView.dealPrompt. The webViewId picks the label that is logged and, for prompts, whether the
 * call counts as coming from the core view. File-chooser callbacks are stored on the EngView
 * before EngView.launchFileChooser opens the picker, so the picked files can be delivered later.
 */
package com.melredor.sdk;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melredor.sdk.utils.StringUtils;

import org.json.JSONObject;

final class EngWebChromeClient extends WebChromeClient {
   final EngView engView;
   /**
    * 0 is logged as the core view and 1 as the ui view; any other value is logged as the game
    * view.
    */
   private final int webViewId;
   private final WebView webView;

   EngWebChromeClient(EngView engView, int webViewId, WebView webView) {
      this.engView = engView;
      this.webViewId = webViewId;
      this.webView = webView;
   }

   @Override
   public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
      Log.i("EngView", "onJsAlert" + message);

      try {
         String webViewType;
         if(this.webViewId == 0) {
            webViewType = "core webView";
         } else if(this.webViewId == 1) {
            webViewType = "ui webView";
         } else {
            webViewType = "game webView";
         }

         Log.i("EngView", webViewType);
         AlertDialog.Builder builder;
         // A JSON message such as {"title":"T","msg":"M"} gives title T, message M and the default
         // button label; any other text goes into a fixed Tips dialog.
         if(StringUtils.isJsonObject(message)) {
            JSONObject json = new JSONObject(message);
            String title = json.optString("title", "");
            String msg = json.optString("msg", "");
            String btn = json.optString("btn", "确定");
            builder = (new AlertDialog.Builder(this.engView.activity)).setTitle(title).setMessage(msg).setCancelable(false).setPositiveButton(btn, new JsJsonAlertListener(this, result));
         } else {
            builder = (new AlertDialog.Builder(this.engView.activity)).setTitle("Tips").setMessage(message).setCancelable(false).setPositiveButton("Close", new JsTipsAlertListener(this, result));
         }

         builder.show();
      } catch (Exception e) {
         e.printStackTrace();
         // Settling the result here keeps the page's alert() call from waiting on a dialog that
         // never appeared.
         result.confirm();
         return true;
      }

      return true;
   }

   @Override
   public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
      Log.i("EngView", "onJsConfirm" + message);

      try {
         if(StringUtils.isJsonObject(message)) {
            String webViewType;
            if(this.webViewId == 0) {
               webViewType = "core webView";
            } else if(this.webViewId == 1) {
               webViewType = "ui webView";
            } else {
               webViewType = "game webView";
            }

            Log.i("EngView", webViewType);
            this.engView.dealConfirm(this.webView, message, result);
            return true;
         }

         (new AlertDialog.Builder(this.engView.activity)).setTitle("Tips").setMessage(message).setCancelable(false).setPositiveButton("Close", new JsTipsConfirmListener(this, result)).show();
      } catch (Exception e) {
         e.printStackTrace();
         result.confirm();
         return true;
      }

      return true;
   }

   @Override
   public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
      Log.i("EngView", "onJsPrompt:" + message + " defaultValue:" + defaultValue);
      // EngView.userAgentSuffix is added to the user agent before each prompt is handled; the
      // contains check keeps it from being appended twice.
      WebSettings settings = view.getSettings();
      String userAgent = settings.getUserAgentString();
      if(!userAgent.contains(EngView.userAgentSuffix)) {
         userAgent = userAgent + " " + EngView.userAgentSuffix;
      }

      Log.e("sdf001", "sas:" + userAgent);
      settings.setUserAgentString(userAgent);

      try {
         String webViewType;
         if(this.webViewId == 0) {
            webViewType = "core webView";
         } else if(this.webViewId == 1) {
            webViewType = "ui webView";
         } else {
            webViewType = "game webView";
         }

         Log.i("EngView", webViewType);
         String promptResult;
         if(StringUtils.isJsonObject(message)) {
            JSONObject json = new JSONObject(message);
            int voidFlag = json.optInt("voidFlag");
            // asynchronous call: answer the prompt at once, deliver the result through the JS callback
            if(voidFlag == 1 || json.has("callback")) {
               // The prompt is settled with an empty string first, so the page receives
               // dealPrompt's real result only through the callback.
               result.confirm("");
               boolean isCore = this.webViewId == 0;
               String callbackArg = this.engView.dealPrompt(this.webView, isCore, message);
               String callback = json.optString("callback");
               // With voidFlag 1 but no callback name, dealPrompt still runs but its result is
               // dropped.
               if(callback != null && callback.length() > 0) {
                  // For callback onPay and a result of {"ok":1} this loads
                  // javascript:mlcorev3.onPay({"ok":1}); the result is placed unquoted, so it has
                  // to be a valid JS expression.
                  String script = "javascript:mlcorev3." + callback + "(" + callbackArg + ")";
                  EngView.loadScript(this.webView, script);
               }

               return true;
            }

            boolean isCoreView = this.webViewId == 0;
            promptResult = this.engView.dealPrompt(this.webView, isCoreView, message);
            Log.i("TAG", "onJsPrompt result:" + promptResult);
            Log.e("TAGH", "result1 -- " + promptResult);
         } else {
            promptResult = "";
         }

         result.confirm(promptResult);
      } catch (Exception e) {
         e.printStackTrace();
         // Even on failure the prompt is settled, here with an empty string.
         result.confirm("");
         return true;
      }

      return true;
   }

   @Override
   public final void onReceivedTitle(WebView view, String title) {
      // Only the ui web view updates the title bar, and only while that bar is visible.
      if(view == this.engView.uiWebView && this.engView.titleLayout.getVisibility() == View.VISIBLE) {
         this.engView.titleText.setText(title);
      }

   }

   @Override
   public final boolean onShowFileChooser(WebView view, ValueCallback callback, WebChromeClient.FileChooserParams params) {
      // Stored so the picked files can be delivered when the chooser returns; returning true tells
      // WebView the request has been taken over.
      this.engView.filePathCallbacks = callback;
      EngView.launchFileChooser(this.engView);
      return true;
   }

   /**
    * These three overloads share one body: the callback goes to filePathCallback, which is
    * separate from the filePathCallbacks field used by onShowFileChooser. The accept type and
    * capture arguments are ignored.
    */
   public final void openFileChooser(ValueCallback callback) {
      this.engView.filePathCallback = callback;
      EngView.launchFileChooser(this.engView);
   }

   public final void openFileChooser(ValueCallback callback, String acceptType) {
      this.engView.filePathCallback = callback;
      EngView.launchFileChooser(this.engView);
   }

   public final void openFileChooser(ValueCallback callback, String acceptType, String capture) {
      this.engView.filePathCallback = callback;
      EngView.launchFileChooser(this.engView);
   }
}
