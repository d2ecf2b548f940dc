/*
 * Drives NetActivity in Robolectric by calling its WebView client and JavaBind interface directly
 * instead of running a real page, and checks when the screen finishes or hands a link on to
 * another app. open() builds the activity with a pay-page url extra. link() feeds a url to the
 * installed WebViewClient and returns whether it was overridden. Tests reopen the screen after any
 * case that finishes it.
 */
package com.melredor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The pay page: what its links, its JavaBind and the pay app's return do. The page itself is played by the test. */
@RunWith(RobolectricTestRunner.class)
public class NetActivityTest {

    /**
     * The url extra is passed into setup(), so the activity has been created, started and resumed
     * before a test touches webView.
     */
    private static NetActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetActivity.class)
                .putExtra("url", "https://sdk.melredor.example/v2/Pay/Page/ML1");
        return Robolectric.buildActivity(NetActivity.class, intent).setup().get();
    }

    /**
     * Goes through the client's shouldOverrideUrlLoading, as the WebView would for a navigation;
     * true means the client handled the url itself.
     */
    private static boolean link(NetActivity net, String url) {
        return shadowOf(net.webView).getWebViewClient().shouldOverrideUrlLoading(net.webView, url);
    }

    @Test
    public void pageCloseAndThePayAppReturnCloseIt() {
        NetActivity net = open();
        ((NetActivity.JavaBind) shadowOf(net.webView).getJavascriptInterface("JavaBind")).close();
        assertTrue(net.isFinishing());

        net = open();
        // An intent with no data and one with a different mlp scheme both leave the screen open;
        // of the three, only mlp1000101 closes it.
        net.onNewIntent(new Intent(Intent.ACTION_VIEW)); // no link at all: stays
        net.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mlp9999999://paid")));
        assertFalse(net.isFinishing());
        net.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mlp1000101://paid")));
        assertTrue(net.isFinishing());
    }

    @Test
    public void webLinksLoadInPlaceAndAlipayLinksGoToAlipay() {
        NetActivity net = open();
        // An https link is overridden, yet it is loaded into the same WebView and the page stays
        // open.
        assertTrue(link(net, "https://pay.example/step2"));
        assertEquals("https://pay.example/step2", shadowOf(net.webView).getLastLoadedUrl());
        assertFalse(net.isFinishing());

        assertTrue(link(net, "intent://platformapi/startapp?appId=20000067"));
        assertEquals("alipays://platformapi/startApp?appId=20000067", shadowOf(net).getNextStartedActivity().getDataString());
        assertTrue(net.isFinishing());
    }

    @Test
    public void weixinLinkGivesTheHintWithoutWeChatAndOpensWeChatWithIt() {
        NetActivity net = open();
        assertTrue(link(net, "weixin://wap/pay?prepayid=1"));
        // The hint dialog is posted, so the looper must run before it can be found; without WeChat
        // no activity is started.
        ShadowLooper.idleMainLooper();
        assertEquals("支付提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(net).getNextStartedActivity());

        // Once the com.tencent.mm package is registered, the same kind of link on a fresh page
        // goes straight to WeChat with its url unchanged.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        net = open();
        assertTrue(link(net, "weixin://wap/pay?prepayid=2"));
        assertEquals("weixin://wap/pay?prepayid=2", shadowOf(net).getNextStartedActivity().getDataString());
    }
}
