/*
 * Shows a non-cancellable dialog whose WebView loads the captcha page, and reports the page's
 * result to a caller's MLMethodCallBack. Builder.createCommon inflates the layout, sets up the
 * WebView, registers JavaBindInj under the JavaScript name mlcore, attaches DialogWebViewClient
 * and WebChromeTitleClient, and loads a URL built from MLSDK's main URL, current channel and
 * cached webContentData. The page calls mlcore.captchaCall with its result, which fires onSuccess
 * or onFail and then posts DestroyCaptchaDialogTask to the main thread. When loading fails,
 * showErrorPage swaps in inline HTML whose button calls mlcore.reload, accepted at most once per
 * second, before ReloadCaptchaPageTask runs.
 */
package com.melredor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melredor.sdk.MLMethodCallBack;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.log.LogUtil;
import com.solnomex.utils.ResourceHelper;

/**
 * 验证码网页弹窗：由 Builder 创建，页面通过 mlcore.captchaCall 回调后关闭。
 */
public class WebCustomDiaLog extends Dialog {
    // 验证码页面地址，重新加载时使用
    static String captchaUrl;

    public WebCustomDiaLog(Context context, int theme) {
        super(context, theme);
    }

    // 销毁 WebView 并关闭弹窗
    static void destory(WebView webView, WebCustomDiaLog dialog) {
        if (webView != null) {
            webView.destroy();
        }
        // Dismiss is skipped when the dialog is not showing, so a repeated call leaves the dialog
        // alone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * JavaBindInj and WebChromeTitleClient keep this Builder and reach its package-private fields
     * directly, so renaming those fields affects them too.
     */
    public static class Builder {
        private Context context;

        private final String tag = WebCustomDiaLog.class.getSimpleName();
        WebCustomDiaLog dialog;

        WebView webView;
        /**
         * Only the two-argument constructor sets this. With the one-argument constructor it stays
         * null, and captchaCall then reports nothing but still closes the dialog.
         */
        MLMethodCallBack callback;
        String url;
        boolean initialized;
        /**
         * Set by showErrorPage and reset by clearErrorShown. It tells whether the WebView now
         * holds the inline error page instead of the captcha.
         */
        boolean errorShown;
        private View contentView;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, MLMethodCallBack callback) {
            this.context = context;
            this.callback = callback;
        }

        // 显示加载失败页面，点击按钮通过 mlcore.reload() 重新加载
        static void showErrorPage(Builder builder, WebView view) {
            view.setVisibility(View.INVISIBLE);
            String buttonText = null;
            String text = null;
            String title;
            // All three texts come from string resources looked up by name through MLSDK's
            // context. If any lookup throws, all three take the English fallbacks, including any
            // that were already read.
            try {
                title = MLSDK.getInstance().getContext()
                        .getString(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(),
                        "R.string.ml_btn_init_title"));
                text = MLSDK.getInstance().getContext()
                        .getString(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(),
                        "R.string.ml_btn_init_text"));
                buttonText = MLSDK.getInstance().getContext()
                        .getString(ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(),
                        "R.string.ml_btn_init_sure"));
            } catch (Exception e) {
                // A missing string gives the page these fallbacks instead.
                title = "Please click load again";
                text = "";
                buttonText = "Load again";
            }
            // The button's onclick calls mlcore.reload(), which resolves only because createCommon
            // registered JavaBindInj under that name on this WebView.
            view.loadDataWithBaseURL("",
                    "<!DOCTYPE html>\n<html>\n<head><meta charset=\"UTF-8\">\n<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n</head>\n<body id=\"main\">\n\t<div class=\"android-error\">\t\t<h1>"
                    + title + "</h1>\n    \t<p>" + text + "</p>\n        <button id=\"button\" >" + buttonText
                    + "</button>\n\t</div>        <script>\n                var divM = document.getElementById(\"button\");\n    \t\t\tbutton.onclick = function () {\n           \t\t\tmlcore.reload();\n       \t\t\t}\n        </script>\n\n</body>\n</html><style>html,body{margin:0;padding:0;background:#ffffff;width:100%;height:100%}.android-error{background:#FFFFFF;border-radius:10px;width:100%;height:100%}.android-error>h1{font-size:28px;font-weight:bold;font-family:MicrosoftYaHei;color:#2384A8;text-align:center;margin-top:40dp;line-height:64px;margin-bottom:50px}.android-error>p{font-size:24px;font-family:MicrosoftYaHei;color:#2384A8;text-align:center;margin-bottom:60px}.android-error>button{border:0;outline:0;width:280px;height:40px;font-size:18px;background:#F4B95D;color:#FFFFFF;display:block;margin:auto;border-radius:50px}</style>",
                    "text/html", "UTF-8", "");
            // Set after the load is issued, so a title event from the failed page that comes
            // before this line still sees the old value.
            builder.errorShown = true;
        }

        /**
         * Opens the link with an ACTION_VIEW intent from the SDK context. A bad link or a missing
         * handler throws, and the exception is swallowed, so the caller gets no signal.
         */
        static void openInBrowser(String link) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(link));
                MelreDorSDK.getInstance().getContext().startActivity(intent);
            } catch (Exception e) {
                return;
            }
        }

        static void clearErrorShown(Builder builder) {
            builder.errorShown = false;
        }

        /**
         * Every call builds a new dialog and WebView and overwrites the static captchaUrl. Any
         * exception along the way, such as a missing resource, makes this return null, so callers
         * must check before showing.
         */
        @SuppressLint("SetJavaScriptEnabled")
        public WebCustomDiaLog createCommon() {
            try {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The style, the layout and the view id are looked up by string name through
                // ResourceHelper, so these names are not checked at compile time.
                dialog = new WebCustomDiaLog(context, ResourceHelper.getIdentifier(context, "R.style.Dialog_tt"));

                contentView = inflater.inflate(ResourceHelper.getIdentifier(context, "R.layout.web_custom_dialog"), null);
                dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                webView = (WebView) contentView.findViewById(ResourceHelper.getIdentifier(context, "R.id.net_webview"));

                WebSettings webSettings = webView.getSettings();
                String userAgent = webSettings.getUserAgentString();
                // Appends a fixed token to the default user agent, so the server sees it on every
                // request from this WebView.
                webSettings.setUserAgentString(userAgent + " OppoBrowser/4.6.5.3");

                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setAllowFileAccess(true);// 设置允许访问文件数据
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                webSettings.setUseWideViewPort(true);// 支持Viewport的属性
                webSettings.setSupportMultipleWindows(true);
                webSettings.setLoadWithOverviewMode(true);// 设置页面适应屏幕
                webSettings.setDomStorageEnabled(true);// 开启DOM存储API功能
                webSettings.setGeolocationEnabled(true);// 开启定位
                webSettings.setAppCacheEnabled(true);// 开启缓存功能
                webSettings.setAppCachePath(MLSDK.getInstance().getContext().getCacheDir().getAbsolutePath());// 设置缓存路径
                webSettings.setAppCacheMaxSize(Long.MAX_VALUE);// 设置H5的缓存大小为无穷大
                webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
                // 禁止缩放
                webSettings.setBuiltInZoomControls(false);
                webSettings.setSupportZoom(false);

                // Mixed-content mode exists only from API 21, hence the version check. With
                // NEVER_ALLOW, http sub-resources on an https page are blocked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }

                // 添加协调映射
                webView.addJavascriptInterface(new JavaBindInj(this), "mlcore");

                webView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
                webView.setVerticalScrollBarEnabled(false); //垂直不显示小方块
                webView.requestFocusFromTouch();

                // Both clients are attached before loadUrl, so the first load's title and errors
                // already reach them.
                webView.setWebViewClient(new DialogWebViewClient(this));
                webView.setWebChromeClient(new WebChromeTitleClient(this));

                // Example: main URL A, channel C and cached value Q give A/v2/captcha/C?Q. The
                // static field keeps this for reloads, so a second dialog replaces the first one's
                // URL.
                WebCustomDiaLog.captchaUrl = MLSDK.getInstance().getMainURL() + "/v2/captcha/" + MLSDK.getInstance().getCurrChannel() + "?" + MLSDK.getInstance().getCache("webContentData");
                webView.loadUrl(WebCustomDiaLog.captchaUrl);
                LogUtil.d("keUrl====" + WebCustomDiaLog.captchaUrl);
                // Back presses and outside touches cannot close the dialog. It closes through the
                // destroy task that captchaCall posts.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setContentView(contentView);
                return dialog;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * postDelayed queues ShowWebViewTask on the view's own handler, so it runs on the UI
         * thread 600 ms later even when this is called from another thread.
         */
        protected void hideErrorPage(final WebView view) {
            // 在这里延时600毫秒后才显示webview
            view.postDelayed(new ShowWebViewTask(this, view), 600);
        }

        /**
         * 设置确定按钮的点击监听
         */
        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public static class JavaBindInj {
            final Builder builder;

            public JavaBindInj(final Builder builder) {
                this.builder = builder;
                // At least one second must pass between accepted reload calls.
                this.clickIntervalMillis = 1000;
            }

            // 点击间隔时间，防止快速点击
            private long lastClickTime;
            private final int clickIntervalMillis;

            @JavascriptInterface
            public void captchaCall(String data) {
                LogUtil.d("mlcore:captcheCall" + String.valueOf(data));

                // Null or empty data is reported as -2.
                if (TextUtils.isEmpty(data)) {
                    if (builder.callback != null) {
                        builder.callback.onFail("-2");
                    }
                } else {
                    try {
                        // Keeps the text from the first { through the last }, dropping any wrapper
                        // around the JSON: cb({"a":1}) becomes {"a":1}. With no { at all,
                        // substring gets start -1 and throws, which is reported as -1.
                        data = data.substring(data.indexOf("{"), data.lastIndexOf("}") + 1);
                        if (builder.callback != null) {
                            builder.callback.onSuccess(data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (builder.callback != null) {
                            builder.callback.onFail("-1");
                        }
                    }
                }

                // Runs after every outcome, even when callback is null, so the dialog closes
                // whatever the page sent.
                MLSDK.getInstance().runOnMainThread(new DestroyCaptchaDialogTask(this));
            }

            /**
             * Reloads that are too close together are dropped before any main-thread work is
             * queued.
             */
            @JavascriptInterface
            public void reload() {
                LogUtil.d("mlcore:reload");
                if (isFastClick()) {
                    return;
                }

                MLSDK.getInstance().runOnMainThread(new ReloadCaptchaPageTask(this));
            }

            /**
             * lastClickTime starts at 0, so the first call is never fast. It is updated even when
             * a call is rejected, so taps every 0.5 s keep every tap after the first blocked (diff
             * 500 < 1000 each time).
             */
            public boolean isFastClick() {
                long t = System.currentTimeMillis();
                boolean fast = t - lastClickTime < clickIntervalMillis;
                lastClickTime = t;
                return fast;
            }
        }
    }
}
