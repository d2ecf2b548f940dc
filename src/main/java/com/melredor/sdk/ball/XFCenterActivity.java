/*
 * Hosts the SDK's web panel in a full activity. onCreate configures a WebView and chooses the
 * channel whose stored host and access token to use. It then builds the panel URL with role data
 * in its query and loads it. XFChromeClient serves the page's prompt calls and file pickers,
 * setting the upload callbacks that onActivityResult later answers. The outside tap, the back key
 * and onDestroy each show the floating ball again unless the activity was started from account
 * binding. The WebView is paused and resumed along with the activity.
 */
package com.melredor.sdk.ball;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.melredor.MLBaseActivity;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.utils.MD5;
import com.melredor.sdk.utils.MLWebViewClient;
import com.melredor.sdk.utils.ResourceHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class XFCenterActivity extends MLBaseActivity {
    public static final String TAG = XFCenterActivity.class.getSimpleName();
    /**
     * Pending picker callbacks set by XFChromeClient; onActivityResult answers each one once and
     * then clears it.
     */
    ValueCallback<Uri[]> uploadCallback;
    ValueCallback<Uri> uploadCallbackLegacy;
    WebView webView;
    Activity hostActivity;
    private SharedPreferences prefs;
    private CookieManager cookieManager;
    /**
     * Base URL of the resolved channel, set in onCreate; XFChromeClient compares the scheme, host
     * and port of each page against it.
     */
    String mainHost = null;
    private String channelId;
    private LinearLayout outsideView;
    /**
     * True when the intent's fromActivity extra equals bindAccount, ignoring case; it stops the
     * ball from being shown again on exit.
     */
    boolean fromBindAccount;
    private final String floatPath = "/v3/float/";
    /**
     * Entries here take priority over SDK cache entries with the same key when the page calls
     * getCache.
     */
    Map extraCache = new HashMap();

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 turns off the closing transition animation.
        this.overridePendingTransition(0, 0);
    }

    /**
     * Puts the token into params, which changes the caller's map, and skips any key equal to
     * eventName, ignoring case. It joins key=value pairs with & and writes key= for null values.
     * Pairs follow the HashMap's iteration order. Finally it turns the encoder's + for spaces into
     * %20, so roleName "a b" becomes roleName=a%20b; a literal + was already encoded as %2B, so it
     * is not affected.
     */
    private static String buildQuery(Map<String, String> params, String token) {
        params.put("accessToken", token);
        StringBuffer sb = new StringBuffer();
        for (String key : params.keySet()) {
            if (!key.equalsIgnoreCase("eventName")) {
                if (sb.length() != 0) {
                    sb.append("&");
                }
                if (params.get(key) != null) {
                    try {
                        sb.append(key).append("=").append(URLEncoder.encode(params.get(key), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    sb.append(key).append("=");
                }
            }
        }
        return sb.toString().replaceAll("\\+", "%20");
    }

    /**
     * Reads the five role fields cached under the current channel. The childId chain is followed
     * only when the current channel has a non-empty token, and then the token comes from the
     * deepest of up to two childId links. Otherwise the query carries an empty accessToken.
     */
    public String getXFData() {
        Map<String, String> xParam = new HashMap<>();
        xParam.put("serverId", MLSDK.getInstance().getCache("roleInfo.serverId@" + MLSDK.getInstance().getCurrChannel()));
        xParam.put("serverName", MLSDK.getInstance().getCache("roleInfo.serverName@" + MLSDK.getInstance().getCurrChannel()));
        xParam.put("roleId", MLSDK.getInstance().getCache("roleInfo.roleId@" + MLSDK.getInstance().getCurrChannel()));
        xParam.put("roleName", MLSDK.getInstance().getCache("roleInfo.roleName@" + MLSDK.getInstance().getCurrChannel()));
        xParam.put("roleLevel", MLSDK.getInstance().getCache("roleInfo.roleLevel@" + MLSDK.getInstance().getCurrChannel()));

        String accessToken = "";
        String userInfo = MLSDK.getInstance().getCache("userInfo.accessToken@" + MLSDK.getInstance().getCurrChannel());
        if (userInfo != null && userInfo.length() > 0) {
            String childChannelId = MLSDK.getInstance().getCache("childId@" + MLSDK.getInstance().getCurrChannel());
            if (childChannelId != null && childChannelId.length() > 0) {
                String grandchildChannelId = MLSDK.getInstance().getCache("childId@" + childChannelId);
                if (grandchildChannelId != null && grandchildChannelId.length() > 0) {
                    accessToken = MLSDK.getInstance().getCache("userInfo.accessToken@" + grandchildChannelId);
                } else {
                    accessToken = MLSDK.getInstance().getCache("userInfo.accessToken@" + childChannelId);
                }
            } else {
                accessToken = MLSDK.getInstance().getCache("userInfo.accessToken@" + MLSDK.getInstance().getCurrChannel());
            }
        }

        return buildQuery(xParam, accessToken);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_float_web_view"));
        prefs = getSharedPreferences("AccountVists", MODE_PRIVATE);
        webView = findViewById(ResourceHelper.getIdentifier(this, "R.id.webview"));
        outsideView = findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_outside_view"));

        WebSettings webSetting = webView.getSettings();
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webSetting.setJavaScriptEnabled(true);
        String agent = webSetting.getUserAgentString() + " OppoBrowser/4.6.5.3";
        Log.d(TAG, "agent:" + agent);
        webSetting.setUserAgentString(agent);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setSupportZoom(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up, HTTP sub-resources are blocked on HTTPS pages; older versions keep
            // the WebView default.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        hostActivity = this;
        webSetting.setTextZoom(100);

        // The two clients and the outside-tap listener each hold this activity, and XFChromeClient
        // reads and writes its fields directly.
        webView.setWebViewClient(new MLWebViewClient(this));
        webView.setWebChromeClient(new XFChromeClient(this));
        outsideView.setOnClickListener(new CloseClickListener(this));

        // The device value is the MD5 of the IMEI with a fixed suffix, joined by @ to the raw
        // IMEI. It is stored only in extraCache, so the page reaches it through getCache.
        String imei = MLSDK.getInstance().getImei(MLSDK.getInstance().getContext());
        String devId = MD5.toMD5(imei + "@FACode");
        LogUtil.d("devId:" + devId);
        MLSDK.getInstance().setCache("mlcore@channelId", MLSDK.getInstance().getCurrChannel() + "");
        extraCache.put("mlcore@FADevice", devId + "@" + MLSDK.getInstance().getImei(MLSDK.getInstance().getContext()));
        // This follows the same rule as getXFData: follow childId links at most two levels and use
        // the deepest non-empty id. For example, current 1 with child 5 and no grandchild uses
        // mainHost@5 and channel 5.
        String childChannelId = MLSDK.getInstance().getCache("childId@" + MLSDK.getInstance().getCurrChannel());
        Log.d("MLSDK", "hasChildChannelId：" + childChannelId);
        if (childChannelId != null && childChannelId.length() > 0) {
            String grandchildChannelId = MLSDK.getInstance().getCache("childId@" + childChannelId);
            Log.d("MLSDK", "hasChild2ChannelId：" + grandchildChannelId);
            if (grandchildChannelId != null && grandchildChannelId.length() > 0) {
                mainHost = MLSDK.getInstance().getCache("mainHost@" + grandchildChannelId);
                LogUtil.d("zMainUrl1：" + mainHost);
                channelId = grandchildChannelId;
            } else {
                mainHost = MLSDK.getInstance().getCache("mainHost@" + childChannelId);
                LogUtil.d("zMainUrl2：" + mainHost);
                channelId = childChannelId;
            }
        } else {
            mainHost = MLSDK.getInstance().getCache("mainHost@" + MLSDK.getInstance().getCurrChannel());
            LogUtil.d("zMainUrl：" + mainHost);
            channelId = MLSDK.getInstance().getCurrChannel() + "";
        }

        // The URL is host, /v3/float/, channel, then ? and the role query; for account binding,
        // furl=/v3/uc/bind is appended as one more parameter.
        String web = mainHost + floatPath + channelId + "?" + getXFData();
        Intent intent = getIntent();
        if ((intent != null) && (intent.getStringExtra("fromActivity") != null) && (intent.getStringExtra("fromActivity").equalsIgnoreCase("bindAccount"))) {
            fromBindAccount = true;
            web += "&furl=/v3/uc/bind";
        }
        LogUtil.d("web:" + web);
        webView.loadUrl(web);
    }

    // 选图结果交回网页的文件选择回调（XFChromeClient 以 10001 打开选择器）
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 10001) {
            return;
        }
        // A cancelled picker or missing data gives null, and null is still delivered so the page's
        // file input settles; the array callback receives null, not an empty array.
        Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(result == null ? null : new Uri[]{result});
            uploadCallback = null;
        }
        if (uploadCallbackLegacy != null) {
            uploadCallbackLegacy.onReceiveValue(result);
            uploadCallbackLegacy = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears history, detaches the WebView from its parent, destroys it and drops the
        // reference.
        if (webView != null) {
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        if (!fromBindAccount) {
            FloatingView.get(this).getView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "OnKeyDown:" + keyCode);
        // Back always finishes the panel instead of moving through WebView history, and the event
        // is consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            if (fromBindAccount) {
                return true;
            } else {
                FloatingView.get(this).getView().setVisibility(View.VISIBLE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void saveCookies(String url) {
        // The CookieManager is fetched on the first call and reused after that.
        if (cookieManager == null) cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(url);
        if (cookies != null && cookies.length() > 0) {
            String[] cookieS = cookies.split(";");
        }
    }
}
