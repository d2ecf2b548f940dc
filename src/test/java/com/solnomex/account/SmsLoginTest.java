/*
 * Drives login by SMS code on SmsLogin. The first test reaches it from the login screen's phone
 * button, asks for a code, waits for the button's countdown, types the code the backend issued,
 * and expects a successful auth result, a finishing screen and a stored refresh token. The second
 * test builds SmsLogin directly. It checks that asking for a code is refused with a toast until
 * the agreement box is ticked, and that a wrong code shows the server's message and leaves the
 * screen open.
 */
package com.solnomex.account;

import static com.solnomex.account.AccountFlow.open;
import static com.solnomex.account.AccountFlow.string;
import static com.solnomex.account.AccountFlow.submit;
import static com.solnomex.account.AccountFlow.tap;
import static com.solnomex.account.AccountFlow.type;
import static com.solnomex.account.AccountFlow.view;
import static com.solnomex.account.AccountFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.verify.MelreDorToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login with a code sent to the phone: the code, its 60 s countdown, the login. */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {
    /**
     * "139" followed by up to eight clock digits gives a new phone number each run, e.g.
     * 123456789012 ns gives "13956789012".
     */
    private final String phone = "139" + System.nanoTime() % 100000000;

    @Test
    public void codeCountdownAndLoginReachTheGame() throws Exception {
        AccountFlow flow = new AccountFlow();
        Login login = flow.login(Login.class);
        tap(login, "btn_phong_login");
        SmsLogin sms = open(login, SmsLogin.class);
        type(sms, "edt_sms_username", phone);
        tap(sms, "ml_login_btn_sel_service");
        tap(sms, "sms_btn_getVcode");
        Button getCode = (Button) view(sms, "sms_btn_getVcode");
        // The button text is the ml_tt_left_times format filled with the seconds left; it must
        // read 60 first and then 59, which shows the countdown is ticking.
        waitFor(() -> getCode.getText().toString().equals(String.format(string(sms, "ml_tt_left_times"), 60)));
        waitFor(() -> getCode.getText().toString().equals(String.format(string(sms, "ml_tt_left_times"), 59)));

        // The code the backend issued for this phone is read back from it, so no real SMS is
        // needed.
        type(sms, "edt_sms_vcode", flow.backend.verifyCode(phone));
        submit(sms, "btn_sms_submit");
        waitFor(() -> flow.event("onAuthResult") != null);
        assertTrue(((MelreDorToken) flow.event("onAuthResult")).isSuc());
        assertTrue(sms.isFinishing());
        // the refresh token is kept where the next login reads it
        assertFalse(MLSDK.getInstance().getCache("MLRefreshToken").isEmpty());
    }

    @Test
    public void wrongCodeShowsTheServersMessage() throws Exception {
        AccountFlow flow = new AccountFlow();
        SmsLogin sms = Robolectric.buildActivity(SmsLogin.class).setup().get();
        type(sms, "edt_sms_username", phone);
        tap(sms, "sms_btn_getVcode");
        // While the agreement box is unticked, asking for a code only shows this toast.
        assertEquals("请先阅读并同意服务条款", ShadowToast.getTextOfLatestToast());
        tap(sms, "ml_login_btn_sel_service");
        tap(sms, "sms_btn_getVcode");
        // Waits until the backend has issued a code, so the wrong one below can be chosen to
        // differ from it.
        waitFor(() -> flow.backend.verifyCode(phone) != null);
        // Picks a code that cannot match: if the backend issued 000000 the test types 111111,
        // otherwise 000000.
        type(sms, "edt_sms_vcode", "000000".equals(flow.backend.verifyCode(phone)) ? "111111" : "000000");
        submit(sms, "btn_sms_submit");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sms.isFinishing());
    }
}
