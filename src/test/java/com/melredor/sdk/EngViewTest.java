/*
 * Drives EngView's mlcorev3 bridge in Robolectric by calling its WebChromeClient and WebViewClient
 * directly, as the core WebView would for a page's prompt, confirm or navigation. setUp puts a
 * fresh EngView into a new activity and makes that activity MLSDK's current one; the tests then
 * find toasts, dialogs and started activities there. A prompt carries a JSON object with action
 * and args, and optionally voidFlag and callback. Its result string is a JSON reply with a code,
 * or it is empty when the reply goes back by callback or the message is not JSON.
 */
package com.melredor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EngViewTest {
    private Activity activity;
    private EngView engView;
    private WebChromeClient chrome;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 引擎所在的游戏界面即 SDK 的当前界面
        MLSDK.getInstance().activity = activity;
        engView = new EngView(activity);
        activity.setContentView(engView);
        chrome = shadowOf(engView.coreWebView).getWebChromeClient();
    }

    /**
     * Every prompt comes from the same page url with an empty default value, and the no-op
     * receiver only lets a JsPromptResult be built. The looper runs so that posted UI work
     * finishes before the result is read.
     */
    private JsPromptResult prompt(String message) {
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
            }
        });
        chrome.onJsPrompt(engView.coreWebView, "https://page.example/", message, "", result);
        ShadowLooper.idleMainLooper();
        return result;
    }

    @Test
    public void mlcorev3PromptsReachTheNativeSide() throws Exception {
        // showToast replies with code 0 and shows its first arg; the core WebView's user agent
        // ends in a space followed by userAgentSuffix.
        assertEquals(0, new JSONObject(prompt("{\"action\":\"showToast\",\"args\":[\"已复制\"]}").getStringResult()).getInt("code"));
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        assertTrue(engView.coreWebView.getSettings().getUserAgentString().endsWith(" " + EngView.userAgentSuffix));

        // 子页面：标题栏显示标题，关闭后隐藏
        prompt("{\"action\":\"openUi\",\"args\":[\"https://page.example/sub\",\"充值记录\"]}");
        assertTrue(engView.uiShowing);
        assertEquals("充值记录", engView.titleText.getText().toString());
        assertEquals("https://page.example/sub", shadowOf(engView.uiWebView).getLastLoadedUrl());
        ((android.view.ViewGroup) engView.titleLayout).getChildAt(1).performClick();
        assertFalse(engView.uiShowing);
        assertEquals(View.GONE, engView.uiLayout.getVisibility());

        // 异步调用：prompt 立即返回空，结果交给页面回调
        assertEquals("", prompt("{\"action\":\"showLoading\",\"args\":[\"请稍候\"],\"voidFlag\":1,\"callback\":\"onDone\"}").getStringResult());
        assertTrue(engView.helper.progressDialog.isShowing());
        // With voidFlag 1 and callback onDone, the reply is delivered by loading a javascript: url
        // that calls mlcorev3.onDone with code 0 and empty data.
        assertEquals("javascript:mlcorev3.onDone({\"code\":0,\"data\":\"\"})", shadowOf(engView.coreWebView).getLastLoadedUrl());
        prompt("{\"action\":\"hideLoading\",\"args\":[]}");
        // hideLoading dismisses the loading dialog and drops it, so helper.progressDialog is null
        // afterwards.
        assertNull(engView.helper.progressDialog);

        // An unknown action replies with code -1, while text that is not JSON gets an empty
        // string.
        assertEquals(-1, new JSONObject(prompt("{\"action\":\"noSuchAction\",\"args\":[]}").getStringResult()).getInt("code"));
        assertEquals("", prompt("not json").getStringResult());
    }

    @Test
    public void confirmDialogAnswersThePage() {
        JsResult result = new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
            }
        });
        // The confirm message is itself JSON with title, msg and ok. onJsConfirm returns true and
        // shows its own dialog, and the negative button cancels the JsResult.
        assertTrue(chrome.onJsConfirm(engView.coreWebView, "", "{\"title\":\"提示\",\"msg\":\"确定退出？\",\"ok\":\"退出\"}", result));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(result).wasCancelled());
    }

    @Test
    public void payLinksGoToTheirAppsOrTellToInstallWeixin() {
        WebViewClient client = shadowOf(engView.coreWebView).getWebViewClient();
        // An alipays link is overridden and started as an ACTION_VIEW intent with its url
        // unchanged. An https link returns false, so the WebView loads it itself.
        assertTrue(client.shouldOverrideUrlLoading(engView.coreWebView, "alipays://platformapi/startApp?appId=1"));
        Intent alipay = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, alipay.getAction());
        assertEquals("alipays://platformapi/startApp?appId=1", alipay.getDataString());
        assertFalse(client.shouldOverrideUrlLoading(engView.coreWebView, "https://page.example/next"));

        // 没有微信可打开：提示安装
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(engView.coreWebView, "weixin://wap/pay?prepayid=1"));
        ShadowLooper.idleMainLooper();
        assertEquals("支付提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
