/*
 * Opens the captcha dialog through MLSDK.callMethod in setUp, then drives it from the page side
 * through the mlcore JavaScript interface the dialog puts on its WebView. Each answer reaches the
 * callback as one entry in answers, prefixed ok or fail, so the tests compare the whole list. The
 * tests cover a good answer, answers from which no JSON can be cut, and the error page with its
 * once-per-second reload.
 */
package com.melredor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import com.melredor.sdk.MLMethodCallBack;
import com.melredor.sdk.MLSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** MLSDK.callMethod opens the captcha page in a dialog; the page answers through mlcore. */
@RunWith(RobolectricTestRunner.class)
public class CaptchaTest {
    private final List<String> answers = new ArrayList<String>();
    private Dialog dialog;
    private WebView page;
    private WebCustomDiaLog.Builder.JavaBindInj mlcore;

    @Before
    public void setUp() throws Exception {
        // SdkGame brings up the first stack; the object itself is not kept.
        new SdkGame();
        Map<String, String> params = new HashMap<String, String>();
        params.put("scene", "login");
        MLSDK.getInstance().callMethod("login", params, new MLMethodCallBack() {
            public void onSuccess(String data) {
                answers.add("ok " + data);
            }

            public void onFail(String code) {
                answers.add("fail " + code);
            }
        });
        // callMethod shows the dialog at once, so it is the latest dialog with no waiting.
        dialog = ShadowDialog.getLatestDialog();
        page = (WebView) dialog.findViewById(dialog.getContext().getResources()
                .getIdentifier("net_webview", "id", dialog.getContext().getPackageName()));
        mlcore = (WebCustomDiaLog.Builder.JavaBindInj) shadowOf(page).getJavascriptInterface("mlcore");
    }

    @Test
    public void pageAnswerGoesToTheCallbackAndClosesTheDialog() {
        assertTrue(dialog.isShowing());
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://sdk.melredor.example/v2/captcha/1000101?") && url.contains("scene=login"));
        // The page answers with a callback wrapper around JSON, and only the JSON inside reaches
        // onSuccess; the dialog then closes after an idle.
        mlcore.captchaCall("cb({\"ticket\":\"t9\",\"ret\":0})");
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("ok {\"ticket\":\"t9\",\"ret\":0}"), answers);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emptyOrUncutAnswerFails() {
        // An empty answer fails with -2 and text without JSON fails with -1, both without idling
        // the looper.
        mlcore.captchaCall("");
        mlcore.captchaCall("no json");
        assertEquals(java.util.Arrays.asList("fail -2", "fail -1"), answers);
    }

    @Test
    public void errorTitleShowsTheErrorPageWhoseReloadLoadsTheCaptchaAgainOncePerSecond() {
        // An error-like title hides the page and loads an error page whose button calls
        // mlcore.reload().
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "404 Not Found");
        assertEquals(View.INVISIBLE, page.getVisibility());
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("mlcore.reload()"));

        // Loading about:blank first shows whether reload loads anything: the first call restores
        // captchaUrl, and a second call within the same second does nothing.
        page.loadUrl("about:blank");
        mlcore.reload();
        ShadowLooper.idleMainLooper();
        assertEquals(WebCustomDiaLog.captchaUrl, shadowOf(page).getLastLoadedUrl());
        page.loadUrl("about:blank");
        mlcore.reload();
        ShadowLooper.idleMainLooper();
        assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
    }
}
