/*
 * Runs the game's pay command end to end against BackendStub, with a fresh SdkGame for each test.
 * GameInvoke.pay parses a qszc pay uri, the SDK posts /v2/Pay/Order, and the reply decides what
 * shows next. The tests count recorded order requests before acting and compare afterwards, so
 * requests already in the backend's list do not matter. Each outcome is checked where it appears:
 * the next started activity, the latest Toast, or the latest dialog.
 */
package com.melredor;

import static com.melredor.SdkGame.view;
import static com.melredor.SdkGame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import backend.BackendStub;

import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.solmevio.qszc.solnomex.GameInvoke;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

/** The game's pay command: the order at the backend, then the pay page, the real-name warning or the reply's message. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private SdkGame sdk;

    /**
     * Sets GameInvoke's activity so that the screens and dialogs pay opens come from sdk.game,
     * which is where the tests look for them.
     */
    @Before
    public void setUp() throws Exception {
        sdk = new SdkGame();
        GameInvoke.setActivity(sdk.game);
    }

    /**
     * Builds the full query that pay reads. itemId is left to the caller so that an empty value
     * can exercise the missing-field check. Idling the looper lets any toast or posted UI appear
     * before the caller asserts.
     */
    private static void pay(String itemId) {
        GameInvoke.pay(Uri.parse("http://qszc/pay?serverId=s1&serverName=S1&playerName=Hero&playerLv=12&playerId=r7"
                + "&Payamount=600&playerRestOfCoin=5&extension=ext-9&itemPrice=600&itemId=" + itemId
                + "&itemName=Gems&paymentDes=60%20gems&playerVipLv=1&noticeUrl=https://game.example/notify"));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void payCommandOrdersAndOpensThePayPageThatCancelCloses() throws Exception {
        sdk.logIn();
        int sent = sdk.backend.requests("/v2/Pay/Order").size();
        Thread.sleep(1100); // the pay page ignores a tap within a second of the last one (here: login)
        pay("p1");
        // The order reply arrives asynchronously, so waitFor idles the looper until the pay page
        // intent appears; peek leaves the intent queued for SdkGame.open below.
        waitFor(() -> shadowOf(sdk.game).peekNextStartedActivity() != null);

        List<BackendStub.Request> orders = sdk.backend.requests("/v2/Pay/Order");
        assertEquals(sent + 1, orders.size());
        // With sent requests recorded earlier, the one this test caused sits at index sent.
        BackendStub.Request order = orders.get(sent);
        assertEquals("p1", order.params.get("productId"));
        // Query fields are renamed for the backend: playerId is sent as roleId and extension as
        // orderExt, and the amount goes as the string 600.
        assertEquals("r7", order.params.get("roleId"));
        assertEquals("600", order.params.get("amount"));
        assertEquals("ext-9", order.params.get("orderExt"));
        assertEquals(MLSDK.getInstance().getAccessToken(), order.params.get("accessToken"));
        Intent page = shadowOf(sdk.game).peekNextStartedActivity();
        // The page url is the backend's pay page path followed by the order id the stub handed out
        // last.
        assertEquals("https://sdk.melredor.example/v2/Pay/Page/" + sdk.backend.lastOrderId(), page.getStringExtra("url"));

        boolean loadingShownThenClosed = false; // the order's loading dialog, closed by the reply
        // Any dialog passes if its tipTextView holds the loading text and it is no longer showing,
        // so other dialogs shown during login do not break the check.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView tip = (TextView) d.findViewById(d.getContext().getResources().getIdentifier("tipTextView", "id", d.getContext().getPackageName()));
            loadingShownThenClosed |= tip != null && "正在获取订单…".equals(tip.getText().toString()) && !d.isShowing();
        }
        assertTrue(loadingShownThenClosed);

        // open takes the queued intent and builds NetActivity from it, and that screen loads the
        // same url; the cancel button finishes it.
        NetActivity net = SdkGame.open(sdk.game, NetActivity.class);
        assertEquals(page.getStringExtra("url"), shadowOf(net.webView).getLastLoadedUrl());
        view(net, "ml_btn_pay_cancel").performClick();
        assertTrue(net.isFinishing());
    }

    @Test
    public void missingFieldOrNoLoginGiveTheirToastsAndNoOrder() throws Exception {
        int sent = sdk.backend.requests("/v2/Pay/Order").size();
        // An empty itemId is rejected with the missing-parameter toast.
        pay("");
        assertEquals("支付关键参数缺失，请参照文档检查", ShadowToast.getTextOfLatestToast());

        MLSDK.getInstance().setAccessToken(null); // not logged in yet
        pay("p1");
        assertEquals("登录态已过期，请重新启动游戏", ShadowToast.getTextOfLatestToast());
        // Neither rejected call added a request to /v2/Pay/Order.
        assertEquals(sent, sdk.backend.requests("/v2/Pay/Order").size());
    }

    @Test
    public void orderThatNeedsRealNameShowsTheWarningWhoseOkOpensRealName() throws Exception {
        sdk.logIn();
        // try/finally turns the real-name requirement off again even if the wait times out, so
        // logins made later against this backend are not affected.
        sdk.backend.requireRealName(true);
        try {
            pay("p1");
            // The warning is recognised as the latest dialog that is showing and has a btn_ok
            // view.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(sdk.game.getResources().getIdentifier("btn_ok", "id", sdk.game.getPackageName())) != null);
        } finally {
            sdk.backend.requireRealName(false);
        }
        Dialog warn = ShadowDialog.getLatestDialog();
        // Pressing ok dismisses the warning and starts RealNameActivity with fromActivity set to
        // pay.
        warn.findViewById(sdk.game.getResources().getIdentifier("btn_ok", "id", sdk.game.getPackageName())).performClick();
        assertFalse(warn.isShowing());
        Intent intent = shadowOf(sdk.game).getNextStartedActivity();
        assertEquals(RealNameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("pay", intent.getStringExtra("fromActivity"));
    }

    @Test
    public void refusedOrderShowsItsMessage() throws Exception {
        sdk.logIn();
        // This query has itemPrice=0 and no Payamount. The refusal's message is shown as the
        // backend sends it, in an AlertDialog, and no pay page is started.
        GameInvoke.pay(Uri.parse("http://qszc/pay?serverId=s1&playerName=Hero&playerLv=1&playerId=r7&playerRestOfCoin=0"
                + "&itemPrice=0&itemId=p1&itemName=Gems&paymentDes=free"));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("金额错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(sdk.game).getNextStartedActivity());
    }

    @Test
    public void networkErrorShowsTheErrorInsteadOfNothing() throws Exception {
        sdk.logIn();
        MLPayParams params = new MLPayParams();
        params.setPrice(600);
        // MLOrderTask is run directly against an offline host with an empty parameter map; the
        // failure's AlertDialog message must contain the switch-network hint.
        new MLOrderTask(sdk.game, "https://offline.melredor.example/v2/Pay/Order", new HashMap()).execute(params);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(shown).getMessage().toString().contains("请切换网络"));
    }
}
