/*
 * Checks what the game sees on logout and on switching account after a password login, with a
 * fresh AccountFlow per test. logIn registers a unique user, logs in on the login screen, waits
 * for onAuthResult and records how many AutoLogin requests the backend has received. Each test
 * then reopens the login screen and compares that count, so an equal count shows that no automatic
 * login was sent.
 */
package com.solnomex.account;

import static com.solnomex.account.AccountFlow.submit;
import static com.solnomex.account.AccountFlow.tap;
import static com.solnomex.account.AccountFlow.type;
import static com.solnomex.account.AccountFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.plugin.UMLUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logout and switching account from the game. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private AccountFlow flow;
    private int autoLogins;

    /**
     * When autoLoginTick is false, btn_select2 is tapped to change that choice before login; the
     * agreement box is ticked in both cases so the login request can go out.
     */
    private void logIn(boolean autoLoginTick) throws Exception {
        flow = new AccountFlow();
        // Up to eight digits of the clock keep the name new on each run, e.g. nanoTime
        // 123456789012 gives "s56789012".
        String name = "s" + System.nanoTime() % 100000000;
        flow.backend.register(name, "secret1");
        Login login = flow.login(Login.class);
        type(login, "edt_general_name", name);
        type(login, "edt_psw", "secret1");
        if (!autoLoginTick) tap(login, "btn_select2");
        tap(login, "ml_login_btn_sel_service");
        submit(login, "btn_login");
        waitFor(() -> flow.event("onAuthResult") != null);
        // Read only after onAuthResult arrives, so only AutoLogin requests sent later can raise
        // the count.
        autoLogins = flow.backend.requests("/v2/User/AutoLogin").size();
    }

    @Test
    public void logoutReachesTheGameAndTheNextLoginAsksAgain() throws Exception {
        logIn(true);
        UMLUser.getInstance().logout();
        assertNotNull(flow.event("onLogout"));
        // Logout must leave the cached refresh token empty; the login screen opened next then
        // sends no AutoLogin request, as the unchanged count shows.
        assertEquals("", MLSDK.getInstance().getCache("MLRefreshToken"));
        flow.login(Login.class);
        assertEquals(autoLogins, flow.backend.requests("/v2/User/AutoLogin").size());
    }

    @Test
    public void switchAccountWithoutAutoLoginOpensTheLoginScreen() throws Exception {
        logIn(false);
        // AccountFlow.pause() runs before switchLogin, and the login screen is then taken from
        // flow.game rather than from the earlier login activity.
        AccountFlow.pause();
        UMLUser.getInstance().switchLogin();
        AccountFlow.open(flow.game, Login.class);
        assertEquals(autoLogins, flow.backend.requests("/v2/User/AutoLogin").size());
    }
}
