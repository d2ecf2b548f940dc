/*
 * Logs in once through the login screen with the terms ticked, then asks for a login again and
 * expects it to end through the auto-login request alone. The refresh token read after the first
 * login must be the one that request sent, and the cache must hold another one afterwards.
 */
package com.solnomex.account;

import static com.solnomex.account.AccountFlow.submit;
import static com.solnomex.account.AccountFlow.tap;
import static com.solnomex.account.AccountFlow.type;
import static com.solnomex.account.AccountFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import backend.BackendStub;

import com.melredor.sdk.MLSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** After a login with the ticks on, the next login uses the stored refresh token without a screen. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    @Test
    public void nextLoginUsesTheStoredRefreshToken() throws Exception {
        AccountFlow flow = new AccountFlow();
        // At most eight digits of the clock keep names apart between runs; nanoTime 1234567890123
        // gives a67890123.
        String name = "a" + System.nanoTime() % 100000000;
        flow.backend.register(name, "secret1");
        Login login = flow.login(Login.class);
        type(login, "edt_general_name", name);
        type(login, "edt_psw", "secret1");
        tap(login, "ml_login_btn_sel_service");
        submit(login, "btn_login");
        waitFor(() -> flow.event("onAuthResult") != null);
        String token = MLSDK.getInstance().getCache("MLRefreshToken");
        // Without this clear, the wait below would return at once on the first login's result.
        flow.events.clear();

        flow.askLogin();
        waitFor(() -> flow.event("onAuthResult") != null);
        // flow.login already took the login screen's intent, so any intent here would have been
        // started by the second login.
        assertNull(shadowOf(flow.game).getNextStartedActivity());
        List<BackendStub.Request> sent = flow.backend.requests("/v2/User/AutoLogin");
        assertEquals(token, sent.get(sent.size() - 1).params.get("refreshToken"));
        // the new token is the one kept for the next time
        assertNotEquals(token, MLSDK.getInstance().getCache("MLRefreshToken"));
    }

}
