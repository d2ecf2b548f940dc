/*
 * WebChromeClient for the panel that turns the page's prompt() calls into a small command channel
 * and opens an image picker for file inputs. Each prompt message is a JSON object with action,
 * target and args. getCache and webbridge calls are served only for pages on the panel's own
 * origin, while close is accepted from any page. The pickers store the callback on the activity
 * and start request 10001, which XFCenterActivity.onActivityResult answers.
 */
package com.melredor.sdk.ball;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.log.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

final class XFChromeClient extends WebChromeClient {
    final XFCenterActivity activity;

    XFChromeClient(XFCenterActivity activity) {
        this.activity = activity;
    }

    /**
     * Every path confirms the prompt and returns true, so no native dialog is shown. getCache
     * confirms with the looked-up value; every other outcome confirms with an empty string. A
     * message that is not JSON, or a missing args array, ends in the catch.
     */
    @Override
    public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        LogUtil.d("onJsPrompt message=" + message);
        try {
            JSONObject request = new JSONObject(message);
            int voidFlag = request.optInt("voidFlag");
            String action = request.optString("action");
            String target = request.optString("target");
            JSONArray args = request.optJSONArray("args");
            if (action.equalsIgnoreCase("getCache") && fromPanel(url)) {
                String vCache = "";
                String key = args.getString(0);
                // extraCache is checked before the SDK cache, which is how the device value
                // reaches the page.
                if(this.activity.extraCache.containsKey(key)){
                    vCache = (String) this.activity.extraCache.get(key);
                }else{
                    vCache = MLSDK.getInstance().getCache(key);
                }
                LogUtil.d("key:" + key);
                LogUtil.d("value:" + vCache);
                result.confirm(vCache);
                return true;
            } else if (action.equals("close")) {
                this.activity.runOnUiThread(new CloseWebTask(this));
                result.confirm("");
                return true;
            } else if (target.equals("webbridge") && fromPanel(url)) {
                String reqId = args.optString(0);
                String data = args.optString(1);
                Class<?> clazz = Class.forName("com.melredor.sdk.ball.Webbridge");
                Webbridge bridge = (Webbridge) clazz.getDeclaredConstructor(Activity.class).newInstance(activity.hostActivity);
                java.lang.reflect.Method method = clazz.getDeclaredMethod(action, java.lang.String.class, java.lang.String.class);
                method.invoke(bridge, reqId, data);
            }
        } catch (Exception e) {
            Log.e("MLSDK", "invite Exception :" + e.getMessage());
            e.printStackTrace();
        }
        result.confirm("");
        return true;
    }

    // 只有面板自己的页面（设置里后台的主机）可读缓存、调 Webbridge
    private boolean fromPanel(String url) {
        // A null URL or mainHost is parsed as an empty string, which has no host. Host and scheme
        // are compared ignoring case, and a null scheme is compared as the text null. An explicit
        // default port does not match an omitted one, because getPort returns -1 when no port is
        // given.
        Uri page = Uri.parse(url == null ? "" : url);
        Uri panel = Uri.parse(this.activity.mainHost == null ? "" : this.activity.mainHost);
        return page.getHost() != null && page.getHost().equalsIgnoreCase(panel.getHost())
                && String.valueOf(page.getScheme()).equalsIgnoreCase(panel.getScheme()) && page.getPort() == panel.getPort();
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    /**
     * Saves the array callback and opens a chooser for openable images only, whatever the page's
     * accept types. Returning true tells WebView that the callback will be answered.
     */
    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        this.activity.uploadCallback = filePathCallback;
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("image/*");
        this.activity.startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 10001);
        return true;
    }

    /**
     * Single-Uri variants for older WebView versions; all three ignore acceptType and capture and
     * store the callback in uploadCallbackLegacy.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        this.activity.uploadCallbackLegacy = valueCallback;
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("image/*");
        this.activity.startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 10001);
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
        this.activity.uploadCallbackLegacy = valueCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        this.activity.startActivityForResult( Intent.createChooser(intent, "Image Chooser"), 10001);
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        this.activity.uploadCallbackLegacy = valueCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        this.activity.startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 10001);
    }
}
