/*
 * Two registration paths start from a freshly inited SDK: the register screen with a code from the
 * backend stub, and the quick registration screen with its prefilled name and password. Each one
 * starts the login screen, which finishes on the new session. The registering screen keeps a
 * dialog, and that dialog's ok button closes the screen.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.melredor.sdk.verify.MelreDorToken;
import com.solnomex.utils.AESEncode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registration with a phone code, and quick registration: the new account logs in at once. */
@RunWith(RobolectricTestRunner.class)
public class RegistTest {

    @Test
    public void registrationWithCodeLogsTheNewAccountIn() throws Exception {
        AccountFlow flow = new AccountFlow();
        // 138 plus up to eight clock digits gives a new phone on each run.
        String phone = "138" + System.nanoTime() % 100000000;
        Login login = flow.login(Login.class);
        tap(login, "btn_toregist");
        AccountRegist reg = open(login, AccountRegist.class);
        type(reg, "edt_account_name", phone);
        type(reg, "edt_account_pw", "pass123");
        tap(reg, "ml_login_btn_sel_service");
        tap(reg, "btn_getVcode");
        TextView getCode = (TextView) view(reg, "btn_getVcode");
        // the countdown shows on the button
        waitFor(() -> getCode.getText().toString().equals(String.format(string(reg, "ml_tt_left_times"), 59)));
        // The wait above ends when ml_tt_left_times, a format string for the seconds left, reads
        // with 59; the code is then read from the stub with no wait of its own.
        type(reg, "edt_account_vcode", flow.backend.verifyCode(phone));
        submit(reg, "btn_account_reg");

        waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
        // Taken before open, so the latest dialog is still the register screen's prompt.
        Dialog prompt = ShadowDialog.getLatestDialog();
        Login next = open(reg, Login.class);
        waitFor(() -> flow.event("onAuthResult") != null);
        assertTrue(((MelreDorToken) flow.event("onAuthResult")).isSuc());
        assertTrue(next.isFinishing());
        // The login screen reports the new session with the ml_tt_login_4 toast.
        assertEquals(string(next, "ml_tt_login_4"), ShadowToast.getTextOfLatestToast());
        // the new account's name is remembered for the next login
        String kept = next.getSharedPreferences("AccountInfo", Context.MODE_PRIVATE).getString("username", "");
        assertEquals(phone, new AESEncode().decrypt(kept));
        // the register screen's prompt closes it
        prompt.findViewById(reg.getResources().getIdentifier("btn_ok", "id", reg.getPackageName())).performClick();
        assertTrue(reg.isFinishing());
    }

    @Test
    public void quickRegistrationLogsInAndSavesTheAccountPicture() throws Exception {
        AccountFlow flow = new AccountFlow();
        // Opens the login screen and takes its intent; the quick registration screen is then built
        // directly.
        flow.login(Login.class);
        GeneralRegist reg = Robolectric.buildActivity(GeneralRegist.class).setup().get();
        String name = ((TextView) view(reg, "edt_general_name")).getText().toString();
        String password = ((TextView) view(reg, "edt_general_pw")).getText().toString();
        // The prefilled name is one capital letter then digits, such as K52; the password is
        // exactly six digits, such as 048213.
        assertTrue(name, name.matches("[A-Z]\\d+"));
        assertTrue(password, password.matches("\\d{6}"));
        submit(reg, "btn_general_reg");

        waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        Login next = open(reg, Login.class);
        waitFor(() -> flow.event("onAuthResult") != null);
        assertTrue(next.isFinishing());
        prompt.findViewById(reg.getResources().getIdentifier("btn_ok", "id", reg.getPackageName())).performClick();
        // Exactly one row was inserted through the content resolver: the saved account picture.
        assertEquals(1, shadowOf(reg.getContentResolver()).getInsertStatements().size());
        assertTrue(reg.isFinishing());
    }
}
