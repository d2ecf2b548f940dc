/*
 * Stacks two WebViews in one FrameLayout. The core page fills it, and a hidden vertical panel
 * holding a title bar, a close button and a second WebView lies above it until openUi shows it.
 * Both WebViews get an EngWebViewClient and an EngWebChromeClient built with this view; the chrome
 * client also gets id 0 or 1. dealPrompt answers getCache itself, switches the panel on the UI
 * thread, and otherwise calls, by reflection, a public MLCoreV3Helper method named by the action.
 * The host activity must forward onActivityResult so pending file-chooser callbacks get the picked
 * image.
 */
package com.melredor.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * H5 引擎视图：主页面（core webView）通过 mlcorev3 prompt 协议调用原生能力，可打开带标题栏和关闭按钮的子页面
 * （ui webView），并把微信/支付宝支付链接交给对应应用。
 * prompt 消息为 JSON：{"action":"...","args":[...],"voidFlag":0|1,"callback":"..."}，回复为
 * {"code":0,"data":...}，未知 action 回复 code -1。
 */
public class EngView extends FrameLayout {
    /**
     * Request code shared by launchFileChooser and onActivityResult. Results with any other code
     * are ignored.
     */
    static final int FILE_CHOOSER_REQUEST = 10002;
    static String userAgentSuffix = "mlcorev3";

    final Activity activity;
    final MLCoreV3Helper helper;
    final WebView coreWebView;
    final WebView uiWebView;
    final LinearLayout uiLayout;
    final LinearLayout titleLayout;
    final TextView titleText;
    boolean uiShowing;
    /**
     * Pending chooser callbacks. filePathCallbacks receives a Uri[] and filePathCallback a single
     * Uri. onActivityResult answers whichever is set and then clears it, so each is answered once.
     */
    ValueCallback filePathCallback;
    ValueCallback filePathCallbacks;

    @SuppressLint("SetJavaScriptEnabled")
    public EngView(Activity activity) {
        super(activity);
        this.activity = activity;
        this.helper = new MLCoreV3Helper(activity);
        coreWebView = newWebView(0);
        addView(coreWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        uiLayout = new LinearLayout(activity);
        uiLayout.setOrientation(LinearLayout.VERTICAL);
        uiLayout.setBackgroundColor(Color.WHITE);
        titleLayout = new LinearLayout(activity);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleText = new TextView(activity);
        titleLayout.addView(titleText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView close = new TextView(activity);
        close.setText("关闭");
        // Padding is given in raw pixels, not dp.
        close.setPadding(24, 16, 24, 16);
        close.setOnClickListener(new UiWebViewCloseListener(this));
        titleLayout.addView(close);
        uiLayout.addView(titleLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        uiWebView = newWebView(1);
        uiLayout.addView(uiWebView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        uiLayout.setVisibility(View.GONE);
        // The panel is added after the core view, so it draws on top of the core page when
        // visible.
        addView(uiLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The id, 0 for the core view and 1 for the ui view, is passed only to EngWebChromeClient.
     */
    private WebView newWebView(int webViewId) {
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new EngWebViewClient(this));
        webView.setWebChromeClient(new EngWebChromeClient(this, webViewId, webView));
        return webView;
    }

    public void loadUrl(String url) {
        coreWebView.loadUrl(url);
    }

    // 打开子页面，title 为空时不显示标题栏
    public void showUiWebView(String url, String title) {
        uiShowing = true;
        // A null or empty title hides the whole bar, including the close button inside it. A
        // closeUi call from a page still closes the panel.
        titleLayout.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
        titleText.setText(title);
        uiLayout.setVisibility(View.VISIBLE);
        uiWebView.loadUrl(url);
    }

    public void closeUiWebView() {
        uiShowing = false;
        uiLayout.setVisibility(View.GONE);
        // Loading about:blank replaces the closed page, so its content does not keep running
        // behind the hidden panel.
        uiWebView.loadUrl("about:blank");
    }

    /**
     * 处理 mlcorev3 prompt：getCache、openUi(url,title)、closeUi 由引擎处理，其余 action 调用 MLCoreV3Helper 的同名方法。
     */
    String dealPrompt(WebView view, boolean isCore, String message) {
        // The reply is always a JSON string. Parse errors, missing args and failed lookups all end
        // up as code -1 with msg.
        JSONObject reply = new JSONObject();
        try {
            JSONObject json = new JSONObject(message);
            final String action = json.optString("action");
            JSONArray array = json.optJSONArray("args");
            // A missing args array gives an empty array. optString turns non-string elements into
            // their string form.
            final String[] args = new String[array == null ? 0 : array.length()];
            for (int i = 0; i < args.length; i++) {
                args[i] = array.optString(i);
            }
            Object data = "";
            // getCache with no args throws ArrayIndexOutOfBoundsException, which is caught below
            // and answered with code -1.
            if (action.equals("getCache")) {
                data = MLSDK.getInstance().getCache(args[0]);
            } else if (action.equals("openUi") || action.equals("closeUi")) {
                // The panel change is queued, and the reply goes back right away with code 0 and
                // empty data, before the change happens.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (action.equals("openUi")) {
                            // With a single arg the panel opens with an empty title, which hides
                            // the title bar.
                            showUiWebView(args[0], args.length > 1 ? args[1] : "");
                        } else {
                            closeUiWebView();
                        }
                    }
                });
            } else {
                // The lookup matches on arity, with every parameter a String. Action showToast
                // with one arg finds showToast(String), while two args fail with
                // NoSuchMethodException and give code -1. getMethod sees only public methods, so
                // the static package helper resetProgressDialog cannot be reached.
                Class<?>[] types = new Class<?>[args.length];
                java.util.Arrays.fill(types, String.class);
                Method method = MLCoreV3Helper.class.getMethod(action, types);
                Object value = method.invoke(helper, (Object[]) args);
                data = value == null ? "" : value;
            }
            // getCache may return null, so null is sent as an empty string.
            reply.put("code", 0).put("data", data == null ? "" : data);
        } catch (Exception e) {
            try {
                reply.put("code", -1).put("msg", String.valueOf(e.getMessage()));
            } catch (Exception ignored) {
            }
        }
        // Example: action hideLoading with no args gives {"code":0,"data":""}.
        return reply.toString();
    }

    // 确认框：{"title","msg","ok","cancel"}
    void dealConfirm(WebView view, String message, JsResult result) throws Exception {
        // Malformed JSON throws before any dialog appears, and the caller must settle result then.
        // Each button gets a listener that holds result.
        JSONObject json = new JSONObject(message);
        new AlertDialog.Builder(activity).setTitle(json.optString("title", "")).setMessage(json.optString("msg", ""))
                .setCancelable(false)
                .setPositiveButton(json.optString("ok", "确定"), new JsDialogConfirmListener(this, result))
                .setNegativeButton(json.optString("cancel", "取消"), new JsDialogCancelListener(this, result)).show();
    }

    /**
     * Posting lets callers on any thread run the load on the view's UI thread.
     */
    static void loadScript(final WebView view, final String script) {
        view.post(new Runnable() {
            @Override
            public void run() {
                view.loadUrl(script);
            }
        });
    }

    /**
     * Any openable image. The result comes back through the host's onActivityResult with
     * FILE_CHOOSER_REQUEST.
     */
    static void launchFileChooser(EngView engView) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        engView.activity.startActivityForResult(Intent.createChooser(intent, "Image Chooser"), FILE_CHOOSER_REQUEST);
    }

    // 宿主 Activity 转交选图结果
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST) {
            return;
        }
        // A cancel, a failure or missing data all give null. Null is still delivered, so the
        // page's pending chooser is released.
        Uri uri = (data == null || resultCode != Activity.RESULT_OK) ? null : data.getData();
        if (filePathCallbacks != null) {
            filePathCallbacks.onReceiveValue(uri == null ? null : new Uri[]{uri});
            filePathCallbacks = null;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(uri);
            filePathCallback = null;
        }
    }

    // 跳转支付前关掉加载框
    static void prepareWeixinPay(EngView engView) {
        engView.activity.runOnUiThread(new DismissProgressRunnable(engView.helper));
    }

    // 微信/支付宝链接交给对应应用；没有安装微信时提示
    static void handleWeixinPayUrl(EngView engView, WebView view, String url) {
        try {
            Intent intent = url.toLowerCase().startsWith("intent://")
                    ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            engView.activity.startActivity(intent);
        } catch (Exception e) {
            if (url.startsWith("weixin")) {
                engView.activity.runOnUiThread(new WeixinPayTipRunnable(engView));
            }
        }
    }
}
