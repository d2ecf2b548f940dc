package com.solmevio.qszc.solnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import backend.BackendStub;

import com.solnomex.account.Login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The game screen: the SDK and the WebView it makes, and the game page's http://qszc/ commands as the page sends them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every load of the game starts with this prefix, followed by a query.
     */
    private static final String GAME_URL = "https://h5.game.example/web-mobile-release3/";
    private GameFlow flow;
    private BackendStub backend;
    private MainActivity game;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        flow = new GameFlow();
        backend = flow.backend;
        game = flow.game;
        webView = flow.webView;
        client = flow.client;
    }

    private void page(String command) {
        flow.page(command);
    }

    private String lastJs() {
        return flow.lastJs();
    }

    @Test
    public void gameScreenLoadsTheGameUrlWithItsQuery() {
        String url = shadowOf(webView).getLastLoadedUrl();
        String androidId = Settings.Secure.getString(game.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The query carries source, brand, the device's Android ID, app=true and, at the end, _t
        // followed by digits.
        assertTrue(url, url.startsWith(GAME_URL + "?source=solnomex_android2&brand="));
        assertTrue(url, url.contains("&androidId=" + androidId + "&app=true"));
        assertTrue(url, url.matches(".*&_t=\\d+$"));
    }

    @Test
    public void loginReachesThePageAndLogoutTakesItBack() throws Exception {
        flow.login();
        // The login script passes game_uin as digits followed by #1000101, plus a non-empty token.
        assertTrue(lastJs(), lastJs().matches("javascript:callBySystem\\(\"login\",\"game_uin=\\d+#1000101&token=.+\"\\)"));

        page("logout");
        // logout shows this toast and tells the page with callBySystem("logout","").
        GameFlow.waitFor(() -> "个人中心退出帐号成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("javascript:callBySystem(\"logout\",\"\")", lastJs());
    }

    @Test
    public void payAndRoleDataReachTheBackendWithThePageValues() throws Exception {
        flow.login();
        final int orders = backend.requests("/v2/Pay/Order").size();
        // URL-encoded values are decoded before the order is sent, so %E5%B0%8F%E6%98%8E arrives
        // as 小明.
        page("pay?serverId=7&playerName=%E5%B0%8F%E6%98%8E&playerLv=12&playerId=r9&Payamount=600&playerRestOfCoin=30"
                + "&extension=ext1&itemPrice=600&itemId=gem60&itemName=gems&paymentDes=60%20gems&serverName=S7"
                + "&playerVipLv=2&noticeUrl=");
        GameFlow.waitFor(() -> backend.requests("/v2/Pay/Order").size() > orders);
        List<BackendStub.Request> sent = backend.requests("/v2/Pay/Order");
        BackendStub.Request order = sent.get(sent.size() - 1);
        assertEquals("gem60", order.params.get("productId"));
        // Payamount 600 is sent as amount 600, and playerLv as level.
        assertEquals("600", order.params.get("amount"));
        assertEquals("小明", order.params.get("roleName"));
        assertEquals("12", order.params.get("level"));

        // uploadPlayerInfo with type=enterGame goes to /gameEvent/enterGame, with playerId sent as
        // roleId and playerCTime as roleCTime.
        page("uploadPlayerInfo?type=enterGame&playerCTime=1700000000&playerLv=12&playerId=r9&playerName=%E5%B0%8F%E6%98%8E"
                + "&playerVipLv=2&serverId=7&serverName=S7");
        GameFlow.waitFor(() -> !backend.requests("/gameEvent/enterGame").isEmpty());
        List<BackendStub.Request> events = backend.requests("/gameEvent/enterGame");
        BackendStub.Request event = events.get(events.size() - 1);
        assertEquals("r9", event.params.get("roleId"));
        assertEquals("1700000000", event.params.get("roleCTime"));

        // 页面没给金币余额和角色等级时照样下单
        page("pay?serverId=7&playerName=a&playerId=r9&Payamount=600&itemPrice=600&itemId=gem60&itemName=gems&paymentDes=g");
        GameFlow.waitFor(() -> backend.requests("/v2/Pay/Order").size() > orders + 1);
        sent = backend.requests("/v2/Pay/Order");
        // A missing playerLv is sent as level 0.
        assertEquals("0", sent.get(sent.size() - 1).params.get("level"));
    }

    /** The page sends a command as a request (read on a worker thread), then through the JS bridge (on its own thread). */
    @Test
    public void commandsFromARequestOrTheJsBridgeRunOnTheUiThread() throws Exception {
        // Each entry point is called on a thread of its own and joined. The toast only appears
        // after the main looper is idled, which shows the command was posted to the UI thread.
        onAThread(() -> client.shouldInterceptRequest(webView, "http://qszc/updateVer"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowToast.shownToastCount());
        final Object bridge = shadowOf(webView).getJavascriptInterface("AndroidFunction");
        final Method receive = bridge.getClass().getMethod("receiveFromWebView", String.class);
        // setAccessible allows the reflective call even when the bridge class is not public.
        receive.setAccessible(true);
        onAThread(() -> receive.invoke(bridge, "http://qszc/updateVer"));
        ShadowLooper.idleMainLooper();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(game.getString(com.solmevio.qszc.R.string.new_version), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Runs call on a new thread and waits for it. A checked exception is rethrown there as a
     * RuntimeException, which ends that thread but does not reach the caller of join.
     */
    private static void onAThread(final Callable<Object> call) throws InterruptedException {
        Thread thread = new Thread(() -> {
            try {
                call.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        thread.start();
        thread.join();
    }

    @Test
    public void aTapAfterThePageLoadedAsksForTheLoginAgain() throws Exception {
        // loaded opens the Login screen once; the tap below must open it a second time.
        page("loaded");
        assertEquals(Login.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        Thread.sleep(1100); // SDK 一秒内不接受第二次登录
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 100 ms apart, make a single tap.
        game.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        game.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        Intent again = shadowOf(game).getNextStartedActivity();
        // A missing intent maps to null, so the assertion fails with a message instead of a
        // NullPointerException.
        assertEquals(Login.class.getName(), again == null ? null : again.getComponent().getClassName());
    }

    @Test
    public void heartbeatGoesToThePageAndAPageThatStopsAnsweringIsReloaded() throws Exception {
        // The page is reported finished first, which lets loaded start the heartbeat.
        client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        page("loaded");
        GameFlow.waitFor(() -> "javascript:callBySystem(\"heartbeat\",\"\")".equals(lastJs()));
        // the page answers none: after more than ten heartbeats, 3 s apart on a real timer, the game loads again
        String first = shadowOf(webView).getLastLoadedUrl();
        // Runs up to 450 rounds of 100 ms, about 45 s, and stops as soon as the loaded URL
        // changes. Ten heartbeats 3 s apart take 30 s, so the limit leaves room.
        for (int i = 0; i < 450 && first.equals(shadowOf(webView).getLastLoadedUrl()); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertEquals(game.getString(com.solmevio.qszc.R.string.connect_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(GAME_URL + "?"));
        assertNotEquals(first, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void openlinkOpensTheServicePage() {
        // The url parameter is URL-decoded and handed to GameServiceActivity, whose
        // service_webview loads it.
        page("openlink?url=https%3A%2F%2Fkf.example%2Fchat");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(GameServiceActivity.class.getName(), intent.getComponent().getClassName());
        GameServiceActivity service = Robolectric.buildActivity(GameServiceActivity.class, intent).setup().get();
        assertEquals("https://kf.example/chat", shadowOf((WebView) service.findViewById(R.id.service_webview)).getLastLoadedUrl());
    }

    @Test
    public void updateVerTellsAndReloadsTheGame() {
        String first = shadowOf(webView).getLastLoadedUrl();
        // The clock advances 10 ms before the reload; the test then requires the new URL to differ
        // from the first.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        page("updateVer");
        assertEquals(game.getString(com.solmevio.qszc.R.string.new_version), ShadowToast.getTextOfLatestToast());
        String again = shadowOf(webView).getLastLoadedUrl();
        assertTrue(again.startsWith(GAME_URL + "?"));
        assertNotEquals(first, again);
    }

    @Test
    public void pageThatNeverLoadsGetsTheErrorDialogWhoseButtonReloads() {
        // After 120 s without onPageFinished the load times out: the WebView shows about:blank and
        // an error dialog titled 更新错误 appears with 错误号:800408 in its message.
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("更新错误", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("错误号:800408"));
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());

        // The dialog's neutral button loads the game URL again.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(GAME_URL + "?"));

        // 加载完成后不再超时
        client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        // Once the page has finished, 121 more seconds leave the game URL in place rather than
        // about:blank.
        ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(GAME_URL + "?"));
    }

    @Test
    public void aMissingImageKeepsTheGameAndAClosedGameHasNoLoadTimeout() {
        String loading = shadowOf(webView).getLastLoadedUrl();
        // An HTTP 404 on a sub-resource (isForMainFrame false) leaves the game loaded.
        client.onReceivedHttpError(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(GAME_URL + "res/a.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }, new WebResourceResponse("image/png", "utf-8", 404, "Not Found", null, null));
        assertEquals(loading, shadowOf(webView).getLastLoadedUrl());

        // 页面还在加载时关掉游戏，之后的加载超时什么也不做
        flow.screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
    }

    @Test
    public void sslErrorStopsTheLoadAndSaysWhy() {
        // A one-slot array lets the anonymous handler record which of its methods the client
        // called.
        final String[] answer = new String[1];
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = "proceed";
            }

            @Override
            public void cancel() {
                answer[0] = "cancel";
            }
        };
        // A null SslError is passed: the client cancels the load and shows the invalid-certificate
        // message even so.
        client.onReceivedSslError(webView, handler, (SslError) null);
        assertEquals("cancel", answer[0]);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(com.solmevio.qszc.R.string.notification_error_ssl_cert_invalid),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void backKeyAsksTheSdkToConfirmTheExit() {
        // Back goes to the SDK's exit dialog with the message 确认退出？; clicking its positive button
        // does not finish the activity.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!game.isFinishing());
    }
}
