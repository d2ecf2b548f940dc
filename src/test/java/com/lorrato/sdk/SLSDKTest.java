/*
 * Checks the second stack working as the first stack's user plugin, with a fresh SLGame per test
 * so both Inits have finished before the first step. registerAndLogIn walks from the game's login
 * request through quick registration to the token the first stack's listener receives, and the
 * auto-login, logout and phone-binding tests build on that logged-in state. Other tests feed
 * replies straight into postInit, answer the exit dialog, or send a download-complete broadcast to
 * reach the install-permission path. tearDown only restores the plugin list; it does not reset
 * backend switches.
 */
package com.lorrato.sdk;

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

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import backend.BackendStub;

import com.lorrato.SLGame;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.plugin.UMLUser;
import com.melredor.sdk.verify.MelreDorToken;
import com.syvador.account.BindAccountActivity;
import com.syvador.account.GeneralRegist;
import com.syvador.account.Login;
import com.syvador.account.MelreDor;
import com.syvador.utils.ResourceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The second stack as the first one's user plugin: init against its own host, a new user's quick
 * registration and login through the com.syvador.account screens up to the game's login token, logout,
 * the auto-login with the kept refresh token, the guest's phone binding, the exit dialog, the init
 * failure dialog, and a refused update install.
 */
@RunWith(RobolectricTestRunner.class)
public class SLSDKTest {
    /**
     * Rebuilt for every test; its recorded listener calls are how each test reads the game's
     * callbacks.
     */
    private SLGame g;

    @Before
    public void setUp() throws Exception {
        g = new SLGame();
    }

    @After
    public void tearDown() {
        g.close();
    }

    /** A new user quick-registers, is logged in with the reply, and the game gets the login token. */
    private MelreDorToken registerAndLogIn() throws Exception {
        // The game's login request opens Login, and registration starts from there.
        Login login = g.loginScreen();
        click(login, "btn_toregist");
        GeneralRegist reg = open(login, GeneralRegist.class);
        click(reg, "ml_general_btn_sel_service");
        click(reg, "btn_general_reg");
        // Quick registration answers with a dialog; its OK starts Login again, and onAuthResult
        // then arrives with no further input.
        dialogOk(reg).performClick();
        open(reg, Login.class);
        waitFor(() -> g.call("onAuthResult") != null);
        // The first argument of the latest onAuthResult is the token that was handed to the game.
        return (MelreDorToken) g.call("onAuthResult")[0];
    }

    @Test
    public void newUserRegistersAndGameGetsLoginToken() throws Exception {
        // Takes the last Init sent to the second stack's host, because reduce((a, b) -> b) keeps
        // the final element, so earlier requests and the other host's Init are ignored.
        BackendStub.Request init = g.backend.requests("/v2/Init").stream()
                .filter(r -> r.host.equals("sdk.syvador.example")).reduce((a, b) -> b).get();
        // That Init carries the second stack's channel id.
        assertEquals("2000101", init.params.get("channelId"));

        MelreDorToken token = registerAndLogIn();
        assertTrue(token.isSuc());
        // The game's token is the second stack's own user token, and the first stack holds an
        // access token as well.
        assertEquals(SLSDK.getInstance().getUToken().getToken(), token.getToken());
        assertNotNull(MLSDK.getInstance().getAccessToken());
    }

    @Test
    public void logoutClearsRefreshTokenAndTellsGame_thenAutoLoginUsesIt() throws Exception {
        registerAndLogIn();
        // Login left a refresh token in the cache; a length above five rules out an empty or
        // near-empty value.
        String refresh = SLSDK.getInstance().getCache("SLRefreshToken");
        assertTrue(refresh.length() > 5);

        // a second login with the kept refresh token skips the login screen
        g.events.clear();
        // Cleared so that MelreDor's repeat-click guard does not swallow switchLogin.
        ReflectionHelpers.setStaticField(MelreDor.class, "lastClickTime", 0L);
        UMLUser.getInstance().switchLogin();
        waitFor(() -> g.call("onAuthResult") != null);
        // Exactly one AutoLogin request and no started activity show that the kept refresh token
        // was used in place of the login screen.
        assertEquals(1, g.backend.requests("/v2/User/AutoLogin").size());
        assertNull(org.robolectric.Shadows.shadowOf(g.game).getNextStartedActivity());

        // Logout reports onLogout to the game after one idle and leaves the cached refresh token
        // empty.
        UMLUser.getInstance().logout();
        ShadowLooper.idleMainLooper();
        assertNotNull(g.call("onLogout"));
        assertEquals("", SLSDK.getInstance().getCache("SLRefreshToken"));
    }

    @Test
    public void guestBindsPhoneWithCode() throws Exception {
        registerAndLogIn();
        // The phone number is made unique per run from the clock, so the backend has not bound it
        // before.
        String phone = "136" + System.nanoTime() % 100000000;
        // The bind screen is built directly, on top of the guest that registerAndLogIn left logged
        // in.
        BindAccountActivity bind = Robolectric.buildActivity(BindAccountActivity.class).setup().get();
        type(bind, "edt_bindaccount_name", phone);
        type(bind, "edt_bindaccount_pw", "bind11");
        // Asking for a code makes the backend record one for this phone, and the test reads it
        // back from the backend.
        click(bind, "btn_bind_getVcode");
        waitFor(() -> g.backend.verifyCode(phone) != null);
        type(bind, "edt_bindaccount_vcode", g.backend.verifyCode(phone));
        // The remembered account name is read before binding; a change in it signals that the bind
        // has finished.
        SharedPreferences account = bind.getSharedPreferences("AccountInfo", 0);
        String remembered = account.getString("username", "");
        click(bind, "btn_bindaccount_reg");
        waitFor(() -> !remembered.equals(account.getString("username", "")));

        // the bound phone is the remembered account and logs in with the new password
        g.events.clear();
        // The fresh Login screen shows the bound phone as the remembered account, and no password
        // is typed, so the login uses what binding stored.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(phone, ((TextView) view(login, "edt_general_name")).getText().toString());
        click(login, "ml_login_btn_sel_service");
        click(login, "btn_login");
        waitFor(() -> g.call("onAuthResult") != null);
        assertTrue(((MelreDorToken) g.call("onAuthResult")[0]).isSuc());
    }

    @Test
    public void exitShowsDialogAndCancelKeepsGame() throws Exception {
        // Exit asks through an alert dialog; clicking its positive button closes the dialog and
        // leaves the game screen running.
        UMLUser.getInstance().exit();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出？", org.robolectric.Shadows.shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 取消
        ShadowLooper.idleMainLooper();
        assertFalse(exit.isShowing());
        assertFalse(g.game.isFinishing());
    }

    @Test
    public void refusedInitShowsRetryDialog() throws Exception {
        // Feeds a refused Init reply straight in, with no network call, and the reply's msg text
        // is appended to the retry prompt.
        SLSDK.getInstance().postInit("{\"result\":403,\"msg\":\"sign error\"}");
        ShadowLooper.idleMainLooper();
        View ok = dialogOk(g.game);
        TextView msg = ok.getRootView().findViewById(ResourceHelper.getIdentifier(g.game, "R.id.textMessage_text"));
        assertEquals("请重试或联系客服：sign error", msg.getText().toString());

        // The OK button retries Init, and a new Init request reaching the backend is the proof.
        int inits = g.backend.requests("/v2/Init").size();
        ok.performClick();
        waitFor(() -> g.backend.requests("/v2/Init").size() > inits);
    }

    @Test
    public void emptyOrIncompleteInitReplyShowsRetryDialog() throws Exception {
        // the text null as read from the network, then a 200 reply without its data
        for (String reply : new String[]{new String("null".getBytes("UTF-8"), "UTF-8"), "{\"result\":200}"}) {
            SLSDK.getInstance().postInit(reply);
            ShadowLooper.idleMainLooper();
            TextView msg = dialogOk(g.game).getRootView().findViewById(ResourceHelper.getIdentifier(g.game, "R.id.textMessage_text"));
            assertTrue(msg.getText().toString().startsWith("请重试或联系客服："));
            // Dismissed so that dialogOk finds the next reply's dialog as the latest one showing.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void refusedInstallTellsThePlayerWhy() throws Exception {
        // The stored download id matches the broadcast's id of 7, so the receiver handles this
        // broadcast as the SDK's own download finishing.
        g.game.getSharedPreferences("downloadcomplete", 0).edit().putLong("refernece", 7L).commit();
        g.game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
        ShadowLooper.idleMainLooper();
        // the player, who allowed the phone state, refuses installs: the game relays the answer
        ShadowActivity.PermissionsRequest asked = org.robolectric.Shadows.shadowOf(g.game).getLastRequestedPermission();
        // The permission request the install path made is read back, and its denial is passed to
        // MLSDK as the game would relay it.
        MLSDK.getInstance().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("为了正常升级，请允许安装未知来源应用", ShadowToast.getTextOfLatestToast());
    }
}
