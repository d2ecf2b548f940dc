/*
 * A guest account is made by quick registration, whose started login screen ends in a session. The
 * bind screen is then filled with a fresh phone, the code the backend stub issued for it and a
 * password. The check is on the stored username: it must change from its value before binding and
 * decrypt to the bound phone.
 */
package com.solnomex.account;

import static com.solnomex.account.AccountFlow.submit;
import static com.solnomex.account.AccountFlow.tap;
import static com.solnomex.account.AccountFlow.type;
import static com.solnomex.account.AccountFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.solnomex.utils.AESEncode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A logged-in guest binds a phone and password to the account, which keeps them for the next login. */
@RunWith(RobolectricTestRunner.class)
public class BindAccountTest {

    @Test
    public void boundPhoneAndPasswordAreKept() throws Exception {
        AccountFlow flow = new AccountFlow();
        flow.login(Login.class);
        GeneralRegist guest = Robolectric.buildActivity(GeneralRegist.class).setup().get();
        submit(guest, "btn_general_reg");
        waitFor(() -> shadowOf(guest).peekNextStartedActivity() != null);
        AccountFlow.open(guest, Login.class);
        waitFor(() -> flow.event("onAuthResult") != null);

        String phone = "136" + System.nanoTime() % 100000000;
        BindAccountActivity bind = Robolectric.buildActivity(BindAccountActivity.class).setup().get();
        type(bind, "edt_bindaccount_name", phone);
        tap(bind, "btn_bind_getVcode");
        // The stub holds a code for the phone only once the get-code tap has reached it, so the
        // code is read after this wait.
        waitFor(() -> flow.backend.verifyCode(phone) != null);
        type(bind, "edt_bindaccount_pw", "bind123");
        type(bind, "edt_bindaccount_vcode", flow.backend.verifyCode(phone));
        // Read before the submit so the wait below can tell the bind's write from the value the
        // guest login left.
        String kept = bind.getSharedPreferences("AccountInfo", Context.MODE_PRIVATE).getString("username", "");
        submit(bind, "btn_bindaccount_reg");

        waitFor(() -> !bind.getSharedPreferences("AccountInfo", Context.MODE_PRIVATE).getString("username", "").equals(kept));
        assertEquals(phone, new AESEncode().decrypt(
                bind.getSharedPreferences("AccountInfo", Context.MODE_PRIVATE).getString("username", "")));
        // Even after a bind, cancel finishes the bind screen.
        tap(bind, "btn_bindaccount_cancel");
        assertTrue(bind.isFinishing());
    }
}
