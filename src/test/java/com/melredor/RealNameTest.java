/*
 * Reaches RealNameActivity the way a user does. setUp turns on the backend's real-name and
 * bind-phone flags for one login only, waits for the screen that login starts, and opens it.
 * submit fills the name and id fields and presses the sure button. The tests then read toasts, the
 * next started activity and the /v2/User/RealName requests the backend recorded.
 */
package com.melredor;

import static com.melredor.SdkGame.view;
import static com.melredor.SdkGame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import backend.BackendStub;

import com.melredor.sdk.ball.XFCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Real-name verification: opened after a login that needs it; its checks, the backend's answer and the service link. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {
    private SdkGame sdk;
    private RealNameActivity screen;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkGame();
        // Both flags are reset in finally, so a failed login does not leave them on for later
        // logins.
        sdk.backend.requireRealName(true);
        sdk.backend.requireBindPhone(true);
        try {
            sdk.logIn();
            waitFor(() -> shadowOf(sdk.game).peekNextStartedActivity() != null);
        } finally {
            sdk.backend.requireRealName(false);
            sdk.backend.requireBindPhone(false);
        }
        // open requires the started screen to be RealNameActivity and builds it from that intent,
        // so its fromActivity extra is the one the login set.
        screen = SdkGame.open(sdk.game, RealNameActivity.class);
    }

    private void submit(String name, String idCard) {
        ((TextView) view(screen, "edt_IDname")).setText(name);
        ((TextView) view(screen, "edt_IDcard")).setText(idCard);
        view(screen, "btn_sure").performClick();
        // Runs posted work so that synchronous toasts are set before the caller asserts; backend
        // replies still need waitFor.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loginThatNeedsItOpensItAndOkSendsTheNameAndIdThenOpensTheBindPage() throws Exception {
        assertEquals("Login", screen.getIntent().getStringExtra("fromActivity"));
        // A valid name and an 18-character id bring the success toast, finish the screen, and open
        // XFCenterActivity with fromActivity set to bindAccount.
        submit("张三", "11010519491231002X");
        waitFor(() -> "实名认证成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        Intent bind = shadowOf(screen).getNextStartedActivity();
        assertEquals(XFCenterActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("bindAccount", bind.getStringExtra("fromActivity"));
        // The latest /v2/User/RealName request holds the submitted values as fullName and idCard.
        BackendStub.Request sent = last(sdk.backend.requests("/v2/User/RealName"));
        assertEquals("张三", sent.params.get("fullName"));
        assertEquals("11010519491231002X", sent.params.get("idCard"));
    }

    @Test
    public void emptyFieldsAndARefusedIdKeepItOpenWithTheirToasts() throws Exception {
        // A name made of one space counts as empty, and an empty id gets its own toast; each check
        // has a distinct message.
        submit(" ", "11010519491231002X");
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        submit("张三", "");
        assertEquals("请输入身份证号码", ShadowToast.getTextOfLatestToast());
        // The malformed id's toast is waited for rather than read at once, and the screen stays
        // open afterwards.
        submit("张三", "12345");
        waitFor(() -> "身份证号码格式错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void serviceLinkOpensCustomerService() {
        TextView link = (TextView) view(screen, "edt_customservice");
        Spanned text = (Spanned) link.getText();
        // The link text is a Spanned carrying a ClickableSpan; clicking its first span starts
        // CustomerServiceActivity from the game activity with type kf.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        Intent intent = shadowOf(sdk.game).getNextStartedActivity();
        assertEquals(CustomerServiceActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("kf", intent.getStringExtra("type"));
    }

    /**
     * Assumes a non-empty list; an empty one throws.
     */
    private static BackendStub.Request last(java.util.List<BackendStub.Request> list) {
        return list.get(list.size() - 1);
    }
}
