/*
 * Each test inits a fresh SDK, registers its own name with the backend stub, then drives the login
 * screen. A wrong password is refused with a toast, and a right one ends the screen with a
 * successful token and credentials stored encrypted. Missing terms or fields give prompts and send
 * nothing. A replaced refresh token makes the login screen open instead of an auto-login.
 */
package com.solnomex.account;

import static com.solnomex.account.AccountFlow.string;
import static com.solnomex.account.AccountFlow.submit;
import static com.solnomex.account.AccountFlow.tap;
import static com.solnomex.account.AccountFlow.type;
import static com.solnomex.account.AccountFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import backend.BackendStub;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.verify.MelreDorToken;
import com.solnomex.utils.AESEncode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Login with account and password, its prompts, and an auto-login whose refresh token has expired. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private AccountFlow flow;
    /**
     * JUnit makes a new instance for each test, so each test registers a different name: p plus up
     * to eight clock digits.
     */
    private final String name = "p" + System.nanoTime() % 100000000;

    @Before
    public void setUp() throws Exception {
        flow = new AccountFlow();
        flow.backend.register(name, "secret1");
    }

    private Login loginWith(String password) throws Exception {
        Login login = flow.login(Login.class);
        type(login, "edt_general_name", name);
        type(login, "edt_psw", password);
        // Ticks the terms box; without it the login button gives the terms prompt.
        tap(login, "ml_login_btn_sel_service");
        submit(login, "btn_login");
        return login;
    }

    @Test
    public void wrongThenRightPasswordLogsInToTheGame() throws Exception {
        Login login = loginWith("wrong");
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        type(login, "edt_psw", "secret1");
        // submit waits until 1.1 s have passed since the last submit, so the button does not
        // ignore this second press.
        submit(login, "btn_login");
        waitFor(() -> flow.event("onAuthResult") != null);
        assertTrue(((MelreDorToken) flow.event("onAuthResult")).isSuc());
        assertTrue(login.isFinishing());
        List<BackendStub.Request> sent = flow.backend.requests("/v2/User/Login");
        // The stub must not have received the password as it was typed.
        assertNotEquals("secret1", sent.get(sent.size() - 1).params.get("password"));
        // remembered (the tick is on by default): the credentials are kept encrypted
        String kept = login.getSharedPreferences("AccountInfo", Context.MODE_PRIVATE).getString("username", "");
        assertNotEquals(name, kept);
        assertEquals(name, new AESEncode().decrypt(kept));
    }

    @Test
    public void emptyFieldsAndUntickedTermsGetThePromptAndSendNothing() throws Exception {
        // Counted first, so only the requests added by this test are compared at the end.
        int sent = flow.backend.requests("/v2/User/Login").size();
        Login login = flow.login(Login.class);
        tap(login, "btn_login");
        assertEquals("请先阅读并同意服务条款", ShadowToast.getTextOfLatestToast());
        tap(login, "ml_login_btn_sel_service");
        tap(login, "btn_login");
        // With the terms ticked and both fields empty, ml_tt_login_2 is expected; with only the
        // name typed, ml_tt_login_3.
        assertEquals(string(login, "ml_tt_login_2"), ShadowToast.getTextOfLatestToast());
        type(login, "edt_general_name", name);
        tap(login, "btn_login");
        assertEquals(string(login, "ml_tt_login_3"), ShadowToast.getTextOfLatestToast());
        // None of the three presses reached the login endpoint.
        assertEquals(sent, flow.backend.requests("/v2/User/Login").size());
    }

    @Test
    public void expiredRefreshTokenOpensTheLoginScreen() throws Exception {
        loginWith("secret1");
        waitFor(() -> flow.event("onAuthResult") != null);
        // Overwrites the refresh token stored by the login above, so the next auto-login sends a
        // token that, per the test's name, has expired.
        MLSDK.getInstance().setCache("MLRefreshToken", "r-expired");

        flow.askLogin();
        // peek leaves the intent in place for the next line to take and check.
        waitFor(() -> shadowOf(flow.game).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(flow.game).getNextStartedActivity().getComponent().getClassName());
    }
}
