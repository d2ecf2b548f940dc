/*
 * Runs the com.syvador.account screens end to end with an SLGame made in setUp and closed in
 * tearDown. Each test fills fields and taps buttons with SLGame's helpers, and reads issued codes
 * and request counts from g.backend. It waits until the expected toast, finished screen or game
 * callback appears, and reads the callback's arguments through g.call.
 */
package com.syvador.account;

import static com.lorrato.SLGame.click;
import static com.lorrato.SLGame.open;
import static com.lorrato.SLGame.type;
import static com.lorrato.SLGame.view;
import static com.lorrato.SLGame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.lorrato.SLGame;
import com.lorrato.sdk.SLSDK;
import com.melredor.sdk.verify.MelreDorToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The com.syvador.account screens against the backend stand-in: registration by phone with an SMS code
 * (when Init limits the quick registration), the SMS code login, the password reset and change, the login screen's agreement and refusal rules, and the
 * account that it remembers (kept encrypted with the app's key).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Made fresh in setUp and closed in tearDown, so each test works on its own game.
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

    @Test
    public void phoneRegistrationWithCodeLogsIn() throws Exception {
        // Set before the login screen is built, so registration goes through the phone number and
        // SMS code form.
        SLSDK.getInstance().setCache("litmitFastRegister", "true");
        String phone = "139" + System.nanoTime() % 100000000;
        Login login = g.loginScreen();
        click(login, "btn_toregist");
        AccountRegist reg = open(login, AccountRegist.class);
        type(reg, "edt_account_name", phone);
        type(reg, "edt_account_pw", "secret1");
        click(reg, "ml_account_btn_sel_service");
        click(reg, "btn_getVcode");
        waitFor(() -> g.backend.verifyCode(phone) != null);
        type(reg, "edt_account_vcode", g.backend.verifyCode(phone));
        click(reg, "btn_account_reg");
        // Registration must finish its screen first; the Login that it starts is then taken and
        // must bring the auth result to the game.
        waitFor(() -> reg.isFinishing());
        open(reg, Login.class);
        waitFor(() -> g.call("onAuthResult") != null);
        // g.call gives a callback's arguments; the first onAuthResult argument is the token.
        assertTrue(((MelreDorToken) g.call("onAuthResult")[0]).isSuc());
    }

    @Test
    public void smsCodeLogsIn() throws Exception {
        String phone = "137" + System.nanoTime() % 100000000;
        g.loginScreen();
        SmsLogin sms = Robolectric.buildActivity(SmsLogin.class).setup().get();
        type(sms, "edt_sms_username", phone);
        // The agreement box on the SMS screen has its own id, ml_account_btn_sel_service.
        click(sms, "ml_account_btn_sel_service");
        click(sms, "sms_btn_getVcode");
        waitFor(() -> g.backend.verifyCode(phone) != null);
        type(sms, "edt_sms_vcode", g.backend.verifyCode(phone));
        click(sms, "btn_sms_submit");
        waitFor(() -> g.call("onAuthResult") != null);
        assertTrue(((MelreDorToken) g.call("onAuthResult")[0]).isSuc());
        assertTrue(sms.isFinishing());
    }

    @Test
    public void loginNeedsAgreementAndShowsRefusal() throws Exception {
        g.backend.register("refused1", "secret1");
        Login login = g.loginScreen();
        type(login, "edt_general_name", "refused1");
        type(login, "edt_psw", "wrong");
        // Counted before the tap, so an unchanged count afterwards shows that no login request
        // left while the agreement was unticked.
        int logins = g.backend.requests("/v2/User/Login").size();
        click(login, "btn_login");
        // Runs the queued main-thread work so the toast exists before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("请先阅读并同意服务协议和隐私政策", ShadowToast.getTextOfLatestToast());
        assertEquals(logins, g.backend.requests("/v2/User/Login").size());

        click(login, "ml_login_btn_sel_service");
        click(login, "btn_login");
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The refused login must also reach the game's onResult callback with 5 as its first
        // argument.
        assertEquals(5, g.call("onResult")[0]);
    }

    @Test
    public void resetPasswordWithCodeThenLogIn() throws Exception {
        String name = "f" + System.nanoTime() % 100000000;
        g.backend.register(name, "old111");
        // FindPassword is built on its own; the user name alone is enough to ask for a code.
        FindPassword find = Robolectric.buildActivity(FindPassword.class).setup().get();
        type(find, "edt_retrieve_username", name);
        click(find, "btn_getVcode");
        waitFor(() -> g.backend.verifyCode(name) != null);
        type(find, "edt_retrieve_pw", "new222");
        type(find, "edt_pw_vcode", g.backend.verifyCode(name));
        click(find, "btn_retrieve_submit");
        // The screen finishes only after the reset is accepted, and its last toast asks the player
        // to log in again.
        waitFor(find::isFinishing);
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());

        Login login = g.loginScreen();
        type(login, "edt_general_name", name);
        type(login, "edt_psw", "new222");
        click(login, "ml_login_btn_sel_service");
        click(login, "btn_login");
        waitFor(() -> g.call("onAuthResult") != null);
        assertTrue(((MelreDorToken) g.call("onAuthResult")[0]).isSuc());
    }

    @Test
    public void modifyPasswordNeedsOldOneThenNewLogsIn() throws Exception {
        String name = "m" + System.nanoTime() % 100000000;
        g.backend.register(name, "old111");
        MotifyPassword mod = Robolectric.buildActivity(MotifyPassword.class).setup().get();
        type(mod, "edt_setting_username", name);
        type(mod, "edt_setting_oldpw", "wrong1");
        type(mod, "edt_setting_newpw", "new222");
        click(mod, "btn_setting_submit");
        // A wrong old password keeps the screen open with an error toast; only the right one lets
        // it finish.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(mod.isFinishing());
        type(mod, "edt_setting_oldpw", "old111");
        click(mod, "btn_setting_submit");
        waitFor(mod::isFinishing);

        Login login = g.loginScreen();
        type(login, "edt_general_name", name);
        type(login, "edt_psw", "old111");
        click(login, "ml_login_btn_sel_service");
        click(login, "btn_login");
        // The old password must now be refused; the new one is typed into the same screen, and its
        // agreement box is not ticked a second time.
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(login, "edt_psw", "new222");
        click(login, "btn_login");
        waitFor(() -> g.call("onAuthResult") != null);
        assertTrue(((MelreDorToken) g.call("onAuthResult")[0]).isSuc());
    }

    @Test
    public void rememberedAccountAndAgreementAreRestored() throws Exception {
        // g.logIn() leaves an account remembered, and a second Login built afterwards must fill in
        // its name and password.
        g.logIn();
        Login again = Robolectric.buildActivity(Login.class).setup().get();
        String name = ((TextView) view(again, "edt_general_name")).getText().toString();
        assertTrue(name.startsWith("s"));
        assertEquals("secret1", ((TextView) view(again, "edt_psw")).getText().toString());

        int logins = g.backend.requests("/v2/User/Login").size();
        // The agreement box is not tapped here, so the login request can only go out if the
        // remembered agreement was restored; the rising count shows it did.
        click(again, "btn_login");
        waitFor(() -> g.backend.requests("/v2/User/Login").size() > logins);
    }
}
