/*
 * Drives the first-launch agreement dialog of MLSplashActivity and the fade of SplashActivity
 * under Robolectric, checking what each button, link and timer starts. The consent flag lives in
 * the "AccountVists" shared preferences under "isAllowService", and the first test depends on it
 * persisting from its consent to its second launch in the same test. The dialog under test is the
 * latest one ShadowDialog recorded during setup().
 */
package com.melredor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.melredor.NetMessageActivity;
import com.solnomex.utils.ResourceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MLSplashActivityTest {

    /**
     * Resolves the id from its "R.id." name through ResourceHelper on the dialog's own context
     * instead of a generated R field; the TextView return type suits both the message text and the
     * buttons, since a Button is a TextView.
     */
    private static TextView view(Dialog dialog, String id) {
        return dialog.findViewById(ResourceHelper.getIdentifier(dialog.getContext(), "R.id." + id));
    }

    @Test
    public void firstRunShowsAgreementAndConsentOpensSplash() {
        MLSplashActivity activity = Robolectric.buildActivity(MLSplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Nothing may start before consent: the splash is launched only from the OK button.
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);

        view(dialog, "btn_ok").performClick();

        assertFalse(dialog.isShowing());
        // Consent is written to preferences before the hand-off, and the second launch below
        // relies on it.
        assertTrue(activity.getSharedPreferences("AccountVists", Context.MODE_PRIVATE).getBoolean("isAllowService", false));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // 已同意过：不再弹协议，直接进入闪屏
        MLSplashActivity again = Robolectric.buildActivity(MLSplashActivity.class).setup().get();
        // A fresh activity reads the preferences written above, so setup() alone starts
        // SplashActivity and no dialog is needed.
        assertEquals(SplashActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreementLinksOpenTheirPagesAndDeclineExits() {
        MLSplashActivity activity = Robolectric.buildActivity(MLSplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spanned text = (Spanned) view(dialog, "textMessage_text").getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly two clickable spans: index 0 is the service agreement and index 1 the privacy
        // page, so reordering the message text would swap what each link opens.
        assertEquals(2, links.length);

        // A null view is passed because the test needs only the intent the span starts.
        links[0].onClick(null);
        Intent service = shadowOf(activity).getNextStartedActivity();
        assertEquals(NetMessageActivity.class.getName(), service.getComponent().getClassName());
        assertEquals("服务协议", service.getStringExtra("title"));
        // The URL doubles as the failure message so a mismatch prints it; only the path and the
        // channelId query key are checked, not the host.
        assertTrue(service.getStringExtra("url"), service.getStringExtra("url").contains("/v3/uc/agreement?channelId="));
        links[1].onClick(null);
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").contains("/v3/uc/privacy?channelId="));

        view(dialog, "btn_cancel").performClick();
        // Declining kills the process instead of finishing the activity; ShadowProcess records the
        // kill so the test keeps running.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("AccountVists", Context.MODE_PRIVATE)
                .getBoolean("isAllowService", false));
    }

    @Test
    public void splashFadesIntoTheGameActivity() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        android.view.View img = splash.findViewById(ResourceHelper.getIdentifier(splash, "R.id.ml_splash_img"));
        // The image's first animation lasts 2000 ms, which is why the looper is then idled for 2 s
        // before the next activity is read.
        assertEquals(2000, shadowOf(img).getAnimations().get(0).getDuration());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("com.solmevio.qszc.solnomex.MainActivity",
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // SplashActivity finishes itself after the hand-off so the player cannot go back to it.
        assertTrue(splash.isFinishing());
    }
}
