package com.melredor;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.log.LogUtil;

/**
 * JavaScript bridge exposed to the captcha page as "mlcore"; its methods run on a WebView
 * background thread, so UI work is posted to the main thread.
 */
public class WebCustomDiaLog$Builder$JavaBindInj {
    final WebCustomDiaLog$Builder builder;

    public WebCustomDiaLog$Builder$JavaBindInj(final WebCustomDiaLog$Builder builder) {
        this.builder = builder;
        this.clickIntervalMillis = 1000;
    }

    // 点击间隔时间，防止快速点击
    private long lastClickTime;
    private final int clickIntervalMillis;

    /**
     * Called by the page with the captcha result. The callback always gets exactly one of
     * onSuccess or onFail (when set), then the dialog is torn down on the main thread whatever the
     * outcome.
     */
    @JavascriptInterface
    public void captchaCall(String data) {
        LogUtil.d("mlcore:captcheCall" + String.valueOf(data));

        if (TextUtils.isEmpty(data)) {
            if (builder.callback != null) {
                builder.callback.onFail("-2");
            }
        } else {
            try {
                // Keeps only the outermost braces, e.g. "x{\"a\":1}y" becomes "{\"a\":1}". With no
                // "{" or "}" the indices go to -1 and substring throws, which lands in the "-1"
                // failure branch.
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

        MLSDK.getInstance().runOnMainThread(new DestroyCaptchaDialogTask(this));
    }

    @JavascriptInterface
    public void reload() {
        LogUtil.d("mlcore:reload");
        // Drops repeated reload taps that come within clickIntervalMillis (1000 ms) of the
        // previous one.
        if (isFastClick()) {
            return;
        }

        MLSDK.getInstance().runOnMainThread(new ReloadCaptchaPageTask(this));
    }

    /**
     * Each call records its own time, including rejected calls, so steady tapping faster than the
     * interval keeps being rejected.
     */
    public boolean isFastClick() {
        long t = System.currentTimeMillis();
        boolean fast = t - lastClickTime < clickIntervalMillis;
        lastClickTime = t;
        return fast;
    }
}
