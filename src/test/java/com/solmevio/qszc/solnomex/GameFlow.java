package com.solmevio.qszc.solnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import backend.BackendStub;

import com.melredor.sdk.MLSDK;
import com.solnomex.account.Login;
import com.solnomex.utils.MLSdkUtils;
import com.solnomex.utils.ResourceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The game as the launcher opens it: MainActivity with its inited SDK and its WebView, and the page's side of it. */
public class GameFlow {
    public final BackendStub backend = BackendStub.start();
    public final ActivityController<MainActivity> screen;
    public final MainActivity game;
    public final WebView webView;
    public final WebViewClient client;

    public GameFlow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Init count before the activity starts, so the wait at the end sees this activity's own
        // Init.
        final int inits = backend.requests("/v2/Init").size();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        game = screen.get();
        ConstraintLayout root = game.findViewById(R.id.game_layout);
        // The WebView is taken as the last child of the layout, so this depends on the activity
        // adding it after its other views.
        webView = (WebView) root.getChildAt(root.getChildCount() - 1);
        client = shadowOf(webView).getWebViewClient();
        // Construction returns only after the SDK's init has completed, so tests start from an
        // inited game.
        waitFor(() -> backend.requests("/v2/Init").size() > inits && GameInvoke.isInitSuc);
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round advances the looper clock 100 ms and sleeps 100 ms of real time, for at most
        // 100 rounds.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertTrue("timed out", condition.call());
    }

    /** The page loads a command URL (http://qszc/<command>). */
    public void page(String command) {
        // The client must claim the URL by returning true, which shows it was handled as a
        // command; idling then runs whatever it posted to the main thread.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://qszc/" + command));
        ShadowLooper.idleMainLooper();
    }

    /** The last script that the app ran in the page. */
    public String lastJs() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /**
     * The page asks for a login; the player logs in on the SDK's login screen. (The page is not reported finished,
     * so no heartbeat call comes between.)
     */
    public void login() throws Exception {
        // The name is g plus nanoTime modulo 100000000, so at most eight digits follow the g.
        String name = "g" + System.nanoTime() % 100000000;
        backend.register(name, "secret1");
        // The loaded command makes the app ask the SDK for a login, which starts the Login
        // activity.
        page("loaded");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Login.class.getName(), intent.getComponent().getClassName());
        Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
        ((TextView) login.findViewById(ResourceHelper.getIdentifier(login, "R.id.edt_general_name"))).setText(name);
        ((TextView) login.findViewById(ResourceHelper.getIdentifier(login, "R.id.edt_psw"))).setText("secret1");
        login.findViewById(ResourceHelper.getIdentifier(login, "R.id.ml_login_btn_sel_service")).performClick();
        // 登录按钮一秒内不接受第二次点击；它记住的点击时间来自上一个测试的时钟
        java.lang.reflect.Field lastClick = MLSdkUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        // Both the real clock and the looper clock move 1.1 s past the cleared click, so one
        // second has passed whichever clock the throttle reads.
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        login.findViewById(ResourceHelper.getIdentifier(login, "R.id.btn_login")).performClick();
        // Login counts as finished once the app has run callBySystem("login", ...) in the page.
        waitFor(() -> lastJs() != null && lastJs().startsWith("javascript:callBySystem(\"login\""));
        // 验证框关闭后窗口移除完成
        ShadowLooper.idleMainLooper();
    }
}
