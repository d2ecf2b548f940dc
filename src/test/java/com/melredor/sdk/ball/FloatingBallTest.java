/*
 * Checks the SDK's floating ball and the XFCenterActivity panel it opens, on top of a GameFlow
 * that starts the game and logs in against a fresh BackendStub set to a chosen init flag. The
 * ball's presence is read from the Robolectric shadow of FloatingView's window manager, its drag
 * and tap are raw MotionEvents, and the panel's page is driven by calling its WebChromeClient's
 * onJsPrompt with JSON messages. tearDown restores the stub's flag and removes a ball still in the
 * window so it does not carry into the next test.
 */
package com.melredor.sdk.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import com.melredor.sdk.MLSDK;
import com.solmevio.qszc.solnomex.GameFlow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The floating ball after a login (init flag 0x200), its drag and tap, and the user-centre panel it opens. */
@RunWith(RobolectricTestRunner.class)
public class FloatingBallTest {
    /**
     * Set by loggedIn and read by tearDown, so each test must call loggedIn before anything can
     * fail.
     */
    private GameFlow flow;

    @After
    public void tearDown() {
        flow.backend.setInitFlag(0x100 | 0x400);
        // 游戏退出时悬浮球随 SDK 移除，不留给下一个测试
        FloatingMagnetView ball = FloatingView.get(flow.game).getView();
        // The SDK is destroyed only while the ball is still attached; a test that already called
        // onDestroy leaves nothing to remove.
        if (ball != null && window().contains(ball)) {
            MLSDK.getInstance().onDestroy();
            ShadowLooper.idleMainLooper();
        }
    }

    private GameFlow loggedIn(int initFlag) throws Exception {
        // The flag is set on the stub before GameFlow logs in, because the init reply carries it.
        backend.BackendStub.start().setInitFlag(initFlag);
        flow = new GameFlow();
        flow.login();
        // Two seconds of looper time let the post-login work, including adding the ball, run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return flow;
    }

    private static List<View> window() {
        FloatingView ball = FloatingView.get(MLSDK.getInstance().getContext());
        // Lists the views the shadow window manager holds as added, which is where the ball
        // appears and disappears.
        return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(ball.windowManager)).getViews();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and event time share one timestamp and the meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void ballShowsAfterLoginSnapsToTheEdgeAndKeepsItsPlace() throws Exception {
        loggedIn(0x100 | 0x400 | 0x200);
        FloatingMagnetView ball = FloatingView.get(flow.game).getView();
        assertTrue(window().contains(ball));

        // 拖到左侧后松手：吸到左边缘（露出一半），位置保存
        touch(ball, MotionEvent.ACTION_DOWN, 200, 200);
        touch(ball, MotionEvent.ACTION_MOVE, 60, 300);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        touch(ball, MotionEvent.ACTION_UP, 60, 300);
        // Two seconds let the snap to the edge finish and the position be cached.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        String x = MLSDK.getInstance().getCache("int_floatview_x");
        // Snapping left leaves half the icon off screen, so the cached x is minus half of iconSize
        // with integer division; an iconSize of 121 caches "-60".
        assertEquals(String.valueOf(-ball.iconSize / 2), x);
        // y keeps the 300 from the drag; only x snaps.
        assertEquals("300", MLSDK.getInstance().getCache("int_floatview_y"));

        // 下次添加时用保存的位置
        FloatingView.get(flow.game).add();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) FloatingView.get(flow.game).getView().getLayoutParams();
        assertEquals(Integer.parseInt(x), params.x);
        assertEquals(300, params.y);

        // 游戏退出时移除
        MLSDK.getInstance().onDestroy();
        ShadowLooper.idleMainLooper();
        assertFalse(window().contains(ball));
    }

    @Test
    public void tapOpensThePanelAndClosingItShowsTheBallAgain() throws Exception {
        loggedIn(0x100 | 0x400 | 0x200);
        FloatingMagnetView ball = FloatingView.get(flow.game).getView();
        touch(ball, MotionEvent.ACTION_DOWN, 150, 250);
        touch(ball, MotionEvent.ACTION_UP, 150, 250);
        // A tap hides the ball with GONE while the panel is open.
        assertEquals(View.GONE, ball.getVisibility());
        Intent intent = shadowOf(flow.game).getNextStartedActivity();
        assertEquals(XFCenterActivity.class.getName(), intent.getComponent().getClassName());

        XFCenterActivity panel = Robolectric.buildActivity(XFCenterActivity.class, intent).setup().get();
        String url = shadowOf(panel.webView).getLastLoadedUrl();
        // The URL is the SDK's main URL, /v3/float/ plus the channel id 1000101 that the getCache
        // prompt below returns, then a query string.
        assertTrue(url, url.startsWith(MLSDK.getInstance().getMainURL() + "/v3/float/1000101?"));
        // With no fromActivity extra no furl parameter is appended.
        assertFalse(url.contains("furl="));

        // Tapping the view outside the panel finishes it, and the ball must come back visible.
        panel.findViewById(com.solnomex.utils.ResourceHelper.getIdentifier(panel, "R.id.ml_outside_view")).performClick();
        assertTrue(panel.isFinishing());
        assertEquals(View.VISIBLE, ball.getVisibility());
    }

    /** The panel's own page sends the prompt. */
    private static JsPromptResult prompt(WebChromeClient chrome, XFCenterActivity panel, String message) {
        return prompt(chrome, panel, shadowOf(panel.webView).getLastLoadedUrl(), message);
    }

    private static JsPromptResult prompt(WebChromeClient chrome, XFCenterActivity panel, String pageUrl, String message) {
        // The receiver does nothing; the test reads the answer straight from the JsPromptResult.
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
            }
        });
        // The page URL passed here is the one the panel judges the sender by, which the other-host
        // test relies on.
        chrome.onJsPrompt(panel.webView, pageUrl, message, "", result);
        // Idles so work the bridge posts to the main thread, such as starting a browser, has run
        // before the result is read.
        ShadowLooper.idleMainLooper();
        return result;
    }

    @Test
    public void panelPageTalksThroughThePromptBridge() throws Exception {
        loggedIn(0x100 | 0x400);
        Intent bind = new Intent(flow.game, XFCenterActivity.class).putExtra("fromActivity", "bindAccount");
        XFCenterActivity panel = Robolectric.buildActivity(XFCenterActivity.class, bind).setup().get();
        // fromActivity bindAccount appends furl=/v3/uc/bind to the panel URL.
        assertTrue(shadowOf(panel.webView).getLastLoadedUrl().endsWith("&furl=/v3/uc/bind"));
        WebChromeClient chrome = shadowOf(panel.webView).getWebChromeClient();

        // A getCache message answers with the cached value as the prompt's string result.
        assertEquals("1000101", prompt(chrome, panel, "{\"action\":\"getCache\",\"args\":[\"mlcore@channelId\"]}").getStringResult());
        // The device value is only checked to contain an @.
        assertTrue(prompt(chrome, panel, "{\"action\":\"getCache\",\"args\":[\"mlcore@FADevice\"]}").getStringResult().contains("@"));

        // 网页选图：选择结果交回网页
        final android.net.Uri[][] picked = new android.net.Uri[1][];
        chrome.onShowFileChooser(panel.webView, value -> picked[0] = value, null);
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(panel).getNextStartedActivityForResult();
        // The chooser is started for result with code 10001; receiveResult matches it by the same
        // intent so the picked URI reaches the callback.
        assertEquals(10001, chooser.requestCode);
        shadowOf(panel).receiveResult(chooser.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/external/images/1")));
        assertEquals("content://media/external/images/1", picked[0][0].toString());

        // openSystemBrowser with target webbridge opens its first argument in an ACTION_VIEW
        // intent and finishes the panel.
        prompt(chrome, panel, "{\"action\":\"openSystemBrowser\",\"target\":\"webbridge\",\"args\":[\"https://pay.example/x\",\"t\"]}");
        Intent browser = shadowOf(panel).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://pay.example/x", browser.getDataString());
        assertTrue(panel.isFinishing());

        // A second panel is built because the first has finished.
        XFCenterActivity again = Robolectric.buildActivity(XFCenterActivity.class, bind).setup().get();
        prompt(shadowOf(again.webView).getWebChromeClient(), again, "{\"action\":\"close\",\"args\":[]}");
        assertTrue(again.isFinishing());
    }

    @Test
    public void pagesFromOtherHostsInThePanelGetNoCacheNorBridge() throws Exception {
        loggedIn(0x100 | 0x400);
        XFCenterActivity panel = Robolectric.buildActivity(XFCenterActivity.class, new Intent(flow.game, XFCenterActivity.class)).setup().get();
        WebChromeClient chrome = shadowOf(panel.webView).getWebChromeClient();
        String other = "https://help.example/faq";
        // A page from another host gets an empty string instead of the cached channel id.
        assertEquals("", prompt(chrome, panel, other, "{\"action\":\"getCache\",\"args\":[\"mlcore@channelId\"]}").getStringResult());
        prompt(chrome, panel, other, "{\"action\":\"openSystemBrowser\",\"target\":\"webbridge\",\"args\":[\"https://pay.example/x\",\"t\"]}");
        // Its browser request starts nothing and leaves the panel open.
        assertNull(shadowOf(panel).getNextStartedActivity());
        assertFalse(panel.isFinishing());
        // 安全页面不加载 http 的脚本
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, panel.webView.getSettings().getMixedContentMode());
    }
}
