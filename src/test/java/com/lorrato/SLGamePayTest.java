/*
 * Drives the game's pay command through the second stack against the stub backend, and checks
 * where each order ends up: the pay page in a NetActivity, the real-name warning and screen, a
 * polled channel order, a server refusal, or a login prompt. Tests that need a user token log in
 * first through the account screens, then call pay(), which sends the same product each time with
 * only the price changing. Each test builds a fresh SLGame, and tearDown turns the backend
 * switches back off and restores the first stack's plugin list before the next test.
 */
package com.lorrato;

import static com.lorrato.SLGame.click;
import static com.lorrato.SLGame.dialogOk;
import static com.lorrato.SLGame.open;
import static com.lorrato.SLGame.type;
import static com.lorrato.SLGame.view;
import static com.lorrato.SLGame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.lorrato.sdk.SLSDK;
import com.melredor.MelreDorPay;
import com.melredor.sdk.MLPayParams;
import com.syvador.utils.SLSdkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * The game's pay command through the second stack: the order, the pay page and its ways out, the
 * real-name warning that leads to the real-name screen, the paid check of a channel order, a refused
 * order, and paying before login.
 */
@RunWith(RobolectricTestRunner.class)
public class SLGamePayTest {
    /**
     * Rebuilt before every test, and left null only when the SLGame constructor threw; tearDown
     * checks for that case.
     */
    private SLGame g;

    @Before
    public void setUp() throws Exception {
        g = new SLGame();
    }

    @After
    public void tearDown() {
        // With no SLGame there is no backend to reset, so cleanup is skipped instead of adding a
        // NullPointerException to the setup failure.
        if (g == null) return;
        // Both switches go back off even when the test never turned them on, so one test's backend
        // mode does not leak into the next.
        g.backend.requireRealName(false);
        g.backend.payThroughChannel(false);
        g.close();
    }

    /**
     * Sends one pay command for 60 gems for role r1 on server s1 at the given price;
     * refusedOrderShowsServerMessage passes 0 to get a refusal from the backend.
     */
    private void pay(int price) {
        ReflectionHelpers.setStaticField(SLSdkUtils.class, "lastClickTime", 0L); // no fast-repeat guard
        MLPayParams p = new MLPayParams();
        p.setProductId("gem60");
        p.setProductName("gem");
        p.setProductDesc("60 gems");
        p.setPrice(price);
        p.setRoleId("r1");
        p.setRoleName("hero");
        p.setServerId("s1");
        p.setServerName("one");
        // The command goes out from the game screen and returns at once; callers wait for its
        // outcome, whether a started activity, a dialog or a toast.
        MelreDorPay.getInstance().pay(g.game, p);
    }

    @Test
    public void payCommandOpensPayPage() throws Exception {
        // The login gives the order request a user token; payBeforeLoginAsksToLogIn covers the
        // case without one.
        g.logIn();
        pay(600);
        // The page starts only after the order reply arrives, so the test idles until a started
        // activity is queued before it opens one.
        waitFor(() -> shadowOf(g.game).peekNextStartedActivity() != null);
        NetActivity page = open(g.game, NetActivity.class);
        // The expected address ends with the order id the backend handed out last, so the page
        // must be loading that reply's order.
        String url = "https://sdk.syvador.example/v2/Pay/Page/" + g.backend.lastOrderId();
        assertEquals(url, shadowOf((WebView) view(page, "net_webview")).getLastLoadedUrl());

        // the page's JavaBind.close() closes it
        new NetActivity.JavaBind(page).close();
        assertTrue(page.isFinishing());
    }

    @Test
    public void payPageClosesOnItsReturnLink() throws Exception {
        // Built directly with an empty url extra and no login or order, because only the handling
        // of return intents is tested here.
        NetActivity page = Robolectric.buildActivity(NetActivity.class, new Intent().putExtra("url", "")).setup().get();
        // A return link with another scheme is ignored and the page stays open.
        page.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mlp1000101://back")));
        assertFalse(page.isFinishing());
        // The mlp2000101 scheme finishes the page.
        page.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mlp2000101://back")));
        assertTrue(page.isFinishing());
    }

    @Test
    public void realNameWarningLeadsToRealNameScreen() throws Exception {
        g.logIn();
        // Turned on after login, so only the order request is answered with the real-name
        // requirement.
        g.backend.requireRealName(true);
        pay(600);
        // The warning is a CustomDialog, and its OK button starts the real-name screen from the
        // game.
        dialogOk(g.game).performClick();
        RealNameActivity screen = open(g.game, RealNameActivity.class);

        // Submitting with both fields empty is refused on the screen itself, and its toast appears
        // after a single idle of the main looper.
        click(screen, "btn_sure");
        ShadowLooper.idleMainLooper();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());

        // A five-digit ID number fails the format check, and the screen stays open.
        type(screen, "edt_IDname", "张三");
        type(screen, "edt_IDcard", "12345");
        click(screen, "btn_sure");
        waitFor(() -> "身份证号码格式错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        // A full-length ID number is accepted, the screen finishes, and the success toast is the
        // latest one.
        type(screen, "edt_IDcard", "11010519491231002X");
        click(screen, "btn_sure");
        waitFor(screen::isFinishing);
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void channelOrderIsReportedOnceCheckSeesItPaid() throws Exception {
        g.logIn();
        // From here the backend treats orders as channel orders, which are paid only once payOrder
        // is called.
        g.backend.payThroughChannel(true);
        pay(600);
        // the check polls every 20 s: the first sees the order unpaid
        for (int i = 0; i < 300 && g.backend.requests("/payment/pay/checkorder").isEmpty(); i++) Thread.sleep(100);
        // The extra half second and the idle let the first check's reply reach the main thread, so
        // a missing onPayResult means the order was unpaid, not that the reply was late.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertNull(g.call("onPayResult"));

        // Marks the order paid on the backend; the next check, up to 20 s later, should see it.
        assertTrue(g.backend.payOrder(g.backend.lastOrderId()));
        // Up to 300 rounds with a 100 ms sleep each give at least 30 s of real waiting, more than
        // one 20 s polling interval.
        for (int i = 0; i < 300 && g.call("onPayResult") == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertNotNull(g.call("onPayResult"));
    }

    @Test
    public void refusedOrderShowsServerMessage() throws Exception {
        g.logIn();
        // The backend refuses a zero price; its message appears in an alert dialog, and no pay
        // page is started.
        pay(0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("金额错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(g.game).getNextStartedActivity());
    }

    @Test
    public void payBeforeLoginAsksToLogIn() throws Exception {
        // Clearing the second stack's user token leaves the game logged out without going through
        // logout.
        ReflectionHelpers.setField(SLSDK.getInstance(), "uToken", null);
        // Counting order requests before and after shows that the command stops before it reaches
        // the backend.
        int orders = g.backend.requests("/v2/Pay/Order").size();
        pay(600);
        ShadowLooper.idleMainLooper();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, g.backend.requests("/v2/Pay/Order").size());
    }
}
