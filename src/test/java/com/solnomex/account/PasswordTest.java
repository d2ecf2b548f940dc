/*
 * Each test registers a fresh phone with old111 and drives the password screens: the
 * forgot-password screen with a code from the backend stub, and the change-password screen reached
 * from it. Success is judged on the login screen each one starts, where logsIn types the new
 * password and reads whether the token passed to onAuthResult succeeded.
 */
package com.solnomex.account;

import static com.solnomex.account.AccountFlow.open;
import static com.solnomex.account.AccountFlow.string;
import static com.solnomex.account.AccountFlow.submit;
import static com.solnomex.account.AccountFlow.tap;
import static com.solnomex.account.AccountFlow.type;
import static com.solnomex.account.AccountFlow.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.melredor.sdk.verify.MelreDorToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Find a forgotten password with a code, and change a known one; the new password logs in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    private AccountFlow flow;
    /**
     * 137 plus up to eight clock digits, so each test instance registers a new phone.
     */
    private final String phone = "137" + System.nanoTime() % 100000000;

    @Before
    public void setUp() throws Exception {
        flow = new AccountFlow();
        flow.backend.register(phone, "old111");
    }

    /** Logs in on this login screen; true when the game got its session. */
    private boolean logsIn(Login login, String password) throws Exception {
        type(login, "edt_general_name", phone);
        type(login, "edt_psw", password);
        tap(login, "ml_login_btn_sel_service");
        submit(login, "btn_login");
        // No earlier login in these tests sends a result, so the latest onAuthResult is this
        // login's, whether it succeeded or not.
        waitFor(() -> flow.event("onAuthResult") != null);
        return ((MelreDorToken) flow.event("onAuthResult")).isSuc();
    }

    @Test
    public void foundPasswordLogsIn() throws Exception {
        Login login = flow.login(Login.class);
        tap(login, "btn_forgetmm");
        FindPassword find = open(login, FindPassword.class);
        type(find, "edt_retrieve_username", phone);
        tap(find, "btn_getVcode");
        // The code is read from the stub only after the get-code request has reached it.
        waitFor(() -> flow.backend.verifyCode(phone) != null);
        type(find, "edt_retrieve_pw", "new222");
        type(find, "edt_pw_vcode", flow.backend.verifyCode(phone));
        submit(find, "btn_retrieve_submit");

        // The screen must finish and show the ml_tt_login_20 toast before the login screen it
        // started is opened.
        waitFor(() -> find.isFinishing());
        waitFor(() -> string(find, "ml_tt_login_20").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(logsIn(open(find, Login.class), "new222"));
    }

    @Test
    public void changedPasswordLogsInAndWrongOldOneIsRefused() throws Exception {
        Login login = flow.login(Login.class);
        tap(login, "btn_forgetmm");
        FindPassword find = open(login, FindPassword.class);
        // On the forgot-password screen, btn_find_pw starts the change-password screen.
        tap(find, "btn_find_pw");
        MotifyPassword change = open(find, MotifyPassword.class);
        type(change, "edt_setting_username", phone);
        type(change, "edt_setting_oldpw", "bad000");
        type(change, "edt_setting_newpw", "new333");
        submit(change, "btn_setting_submit");
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong old password leaves the screen open so the user can correct it.
        assertFalse(change.isFinishing());

        type(change, "edt_setting_oldpw", "old111");
        // submit spaces this second press more than a second after the first.
        submit(change, "btn_setting_submit");
        waitFor(() -> change.isFinishing());
        assertTrue(logsIn(open(change, Login.class), "new333"));
    }

    @Test
    public void emptyNewPasswordGetsThePrompt() throws Exception {
        // Built without going through a login, though setUp has already inited the SDK.
        MotifyPassword change = org.robolectric.Robolectric.buildActivity(MotifyPassword.class).setup().get();
        type(change, "edt_setting_username", phone);
        type(change, "edt_setting_oldpw", "old111");
        submit(change, "btn_setting_submit");
        // No wait is used, so the prompt must already be up when tap returns after idling the main
        // looper.
        assertTrue(string(change, "ml_tt_login_16").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(change).getNextStartedActivity() == null);
    }
}
