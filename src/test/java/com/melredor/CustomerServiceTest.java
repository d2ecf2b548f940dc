/*
 * Exercises CustomerServiceActivity, the service page, which the game reaches through an
 * extra-data event named kf, or which is started directly with its own url and title. openKf
 * submits that event and opens the activity it started, and the tests then work on the page's
 * WebView. They cover its JavaBind bridge, the client's choice between handling a link outside and
 * returning it to the page, the chrome client's image picker, and the title text.
 */
package com.melredor;

import static com.melredor.SdkGame.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLUserExtraData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Customer service: the game's kf event opens the service page; its bridge, links, image picker and title. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {
    private SdkGame sdk;

    @Before
    public void setUp() throws Exception {
        // A new SdkGame per test gives each kf event a fresh game screen to start from.
        sdk = new SdkGame();
    }

    private CustomerServiceActivity openKf() {
        MLUserExtraData data = new MLUserExtraData();
        // The event name kf routes this submit to the service page, and roleId is carried into the
        // page's URL.
        data.setParam("eventName", "kf");
        data.setParam("roleId", "r7");
        MLSDK.getInstance().submitExtraData(data);
        return SdkGame.open(sdk.game, CustomerServiceActivity.class);
    }

    private static WebView page(Activity a) {
        return (WebView) view(a, "net_webview");
    }

    @Test
    public void kfEventOpensTheServicePageThatItsBridgeCloses() {
        CustomerServiceActivity cs = openKf();
        String url = shadowOf(page(cs)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://kf.gameportal.example/?") && url.contains("roleId=r7"));
        assertEquals("客服中心", ((TextView) view(cs, "ml_pay_title_tips")).getText().toString());
        ((CustomerServiceActivity.JavaBind) shadowOf(page(cs)).getJavascriptInterface("JavaBind")).close();
        assertTrue(cs.isFinishing());
    }

    @Test
    public void kfLinksOpenOutsideAndAPickedImageGoesToThePage() {
        CustomerServiceActivity cs = openKf();
        WebView page = page(cs);
        // An https link returns true, so the WebView does not load it; instead a started intent
        // carries the same address to another app.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://help.example/faq"));
        assertEquals("https://help.example/faq", shadowOf(cs).getNextStartedActivity().getDataString());

        final Uri[][] given = new Uri[1][];
        // Null chooser params are enough: the activity answers by starting an ACTION_PICK intent.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) {
                given[0] = value;
            }
        }, null);
        assertEquals(Intent.ACTION_PICK, shadowOf(cs).getNextStartedActivity().getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The pick result comes back under request code 10001, and its data Uri is handed to the
        // page's callback as a one-element array.
        cs.onActivityResult(10001, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image, given[0][0]);
    }

    @Test
    public void aLinkNoAppOpensGoesBackToThePageAsText() {
        CustomerServiceActivity cs = openKf();
        // With checkActivities on, starting an intent that no activity resolves fails, which is
        // the case for this mailto link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView page = page(cs);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:kf@help.example?subject=\"充值\""));
        // The unopened link goes back to the page's webViewErr function as a JavaScript string
        // literal, with its inner quotes escaped.
        assertEquals("javascript:webViewErr(\"mailto:kf@help.example?subject=\\\"充值\\\"\")", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void pageOpenedWithItsOwnUrlTakesItsTitleOnlyWhenGiven() {
        // xf_url and xf_title open the page directly, without the kf event.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerServiceActivity.class)
                .putExtra("xf_url", "https://forum.example/post/1").putExtra("xf_title", "活动");
        CustomerServiceActivity cs = Robolectric.buildActivity(CustomerServiceActivity.class, intent).setup().get();
        assertEquals("活动", ((TextView) view(cs, "ml_pay_title_tips")).getText().toString());
        assertEquals("https://forum.example/post/1", shadowOf(page(cs)).getLastLoadedUrl());

        // Without xf_title the page falls back to the default service title.
        intent.removeExtra("xf_title");
        cs = Robolectric.buildActivity(CustomerServiceActivity.class, intent).setup().get();
        assertEquals("客服中心", ((TextView) view(cs, "ml_pay_title_tips")).getText().toString());
    }
}
