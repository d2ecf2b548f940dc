/*
 * Exercises the periodic ping and the game-notice request against a local BackendStub, from role
 * data submitted to the SDK to the dialog, page or notice screen each reply brings. setUp builds a
 * game activity, makes it the top running task, runs init and then a login so an access token
 * exists, and only after that does each test submit role data. The MLSDK singleton is the same
 * object across tests, so setUp clears its dialog and token and tearDown resets the stub and
 * destroys the SDK. Every wait goes through waitFor, which pumps the main looper while background
 * tasks talk to the stub.
 */
package com.melredor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendStub;

import com.melredor.NetMessageActivity;
import com.solnomex.account.HwNoticeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Ping: the role data of a logged-in player starts PingTask against {gd}/gameEvent/Ping, again
 * after the reply's nextPing; a 302 reply shows the notice, a 301 reply opens its page. The game
 * notice goes to HwNoticeActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PingTest {

    private BackendStub backend;
    private Activity game;
    /**
     * Shared state on this singleton (dialog, access token, pingInterval) carries over between
     * tests unless reset.
     */
    private final MLSDK sdk = MLSDK.getInstance();

    @Before
    public void setUp() throws Exception {
        backend = BackendStub.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = game.getComponentName();
        // Reports the game as the top activity of the only running task ActivityManager returns.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // this game's init reply leaves pinging to the role data
        backend.setInitFlag(0x400);
        // Counting init requests first lets the wait below tell this test's request from those
        // earlier tests left in the same stub.
        int inits = backend.requests("/v2/Init").size();
        sdk.dialog = null; // the login-verify dialog of an earlier test's game screen
        sdk.init(game);
        // Both are needed: the request reaching the stub and the public key set from its reply.
        waitFor(() -> backend.requests("/v2/Init").size() > inits && sdk.getPublicKey() != null);
        // the player logs in with WeChat; the verify reply hands out the backend's access token
        sdk.setAccessToken(null);
        Map login = new HashMap();
        login.put("solnomex", "wechat");
        login.put("loginType", "weixin");
        // The nanoTime suffix gives each run a distinct openid.
        login.put("code", backend.weChatCode("openid-" + System.nanoTime()));
        sdk.onLoginResult(login);
        waitFor(() -> sdk.getAccessToken() != null);
    }

    @After
    public void tearDown() {
        // Resets what these tests change in the shared stub before the SDK is destroyed.
        backend.putNotice(null, null, false);
        backend.putMessagePage(null, null);
        backend.setInitFlag(0x100 | 0x400);
        sdk.onDestroy();
    }

    @Test
    public void roleDataStartsPingAndTheReplySetsTheNextOne() throws Exception {
        // A 1000 ms start value differs from the 180000 the reply sets, so the wait below proves
        // the reply was applied.
        sdk.pingInterval = 1000;
        // The ping count before the role data is also the index of this test's first ping in the
        // recorded list, used just below.
        int asked = backend.requests("/gameEvent/Ping").size();

        enterGame("r1001");

        waitFor(() -> backend.requests("/gameEvent/Ping").size() > asked);
        BackendStub.Request ping = backend.requests("/gameEvent/Ping").get(asked);
        assertEquals("gdsdk.melredor.example", ping.host);
        assertEquals("r1001", ping.params.get("roleId"));
        // The token sent must be the one the login in setUp produced.
        assertEquals(sdk.getAccessToken(), ping.params.get("accessToken"));
        // the reply's nextPing (180000 ms from the stand-in) times the next ping
        waitFor(() -> sdk.pingInterval == 180000);
        // Running the timer task directly skips the 180 s wait; it must send a second ping from
        // the same SDK state.
        new ReportTimerTask(sdk).run(); // what the ping timer runs once it has passed
        waitFor(() -> backend.requests("/gameEvent/Ping").size() > asked + 1);
    }

    @Test
    public void noticeReplyShowsDialogWhoseButtonExitsWhenCloseFlag() throws Exception {
        // The third argument is the close flag, which turns the dialog's positive button into an
        // exit.
        backend.putNotice("停服维护", "服务器维护中，请稍后再来", true);

        enterGame("r1002");

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("服务器维护中，请稍后再来", shadowOf(dialog).getMessage().toString());
        assertEquals("停服维护", shadowOf(dialog).getTitle().toString());
        assertEquals(30000, sdk.pingInterval);
        // The expected label is looked up by resource name, so the check follows whatever string
        // the resources hold.
        String exit = game.getString(game.getResources().getIdentifier("ml_tt_ping_exit", "string", game.getPackageName()));
        assertEquals(exit, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The exit is expected to surface as a SecurityException with status 0 through the
        // installed guard; remove() sits in finally so the guard never outlives this test.
        ExitGuard guard = ExitGuard.install();
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // Reaching this line means the click never tried to exit.
            fail("the game did not exit");
        } catch (SecurityException e) {
            assertEquals(Integer.valueOf(0), guard.status);
        } finally {
            guard.remove();
        }
        // Besides the exit attempt, the game activity itself is finished.
        assertTrue(game.isFinishing());
    }

    @Test
    public void messageReplyOpensItsPage() throws Exception {
        backend.putMessagePage("活动公告", "https://h5.game.example/notice/1.html");

        enterGame("r1003");

        // peek leaves the intent queued so getNextStartedActivity below can still take it.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(NetMessageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://h5.game.example/notice/1.html", page.getStringExtra("url"));
        assertEquals("活动公告", page.getStringExtra("title"));
    }

    @Test
    public void gameNoticeShowsInNoticeScreenOnlyWhenThereIsOne() throws Exception {
        // Mode 0 is MODE_PRIVATE; the task stores the strings "true" or "false" under
        // showHwNoticeActivity, not a boolean.
        SharedPreferences messages = RuntimeEnvironment.getApplication().getSharedPreferences("AccountMsg", 0);
        // With no notice on the stub the task must record "false" and start nothing.
        new GameNoticeTask(sdk).executeOnExecutor(sdk.executor);
        waitFor(() -> "false".equals(messages.getString("showHwNoticeActivity", null)));
        assertNull(shadowOf(game).getNextStartedActivity());

        backend.putNotice("更新公告", "新版本已上线", false);
        new GameNoticeTask(sdk).executeOnExecutor(sdk.executor);

        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(HwNoticeActivity.class.getName(), intent.getComponent().getClassName());
        // The captured intent is replayed into a real HwNoticeActivity, whose first content child
        // is the text view checked below.
        HwNoticeActivity notice = Robolectric.buildActivity(HwNoticeActivity.class, intent).setup().get();
        assertEquals("更新公告", notice.getTitle().toString());
        TextView text = (TextView) ((ViewGroup) notice.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("新版本已上线", text.getText().toString());
        assertEquals("true", messages.getString("showHwNoticeActivity", null));
    }

    /** The game page's role data, as GameInvoke hands it to the SDK. */
    private void enterGame(String roleId) {
        MLUserExtraData data = new MLUserExtraData();
        data.setParam("roleId", roleId);
        data.setParam("roleName", "剑客");
        data.setParam("serverId", "7");
        data.setParam("serverName", "七服");
        // enterGame is the event name whose role data starts pinging in these tests.
        data.setParam("eventName", "enterGame");
        sdk.submitExtraData(data);
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round idles the looper's clock by 100 ms to run posted work and sleeps 100 ms of
        // real time so background threads can reach the stub.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        // Checked once more after the loop so a condition that became true on the last round still
        // passes.
        assertTrue("timed out", condition.call());
    }
}
