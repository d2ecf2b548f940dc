/*
 * Drives the login screen's service link through AccountFlow and checks the page it opens. The
 * WebView first loads the agreement address. The page's client takes over both links it is given:
 * an https link is loaded in the same WebView, and a tel: link goes to another activity as an
 * ACTION_VIEW intent. The cancel button then finishes the page.
 */
package com.solnomex.account;

import static com.solnomex.account.AccountFlow.open;
import static com.solnomex.account.AccountFlow.tap;
import static com.solnomex.account.AccountFlow.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The service page opened from the login screen: the agreement, links, and its close button. */
@RunWith(RobolectricTestRunner.class)
public class ServiceGameTest {

    @Test
    public void servicePageShowsTheAgreementAndHandsOtherLinksOut() throws Exception {
        AccountFlow flow = new AccountFlow();
        Login login = flow.login(Login.class);
        // Tapping the link opens the service page on top of the login screen without finishing it.
        tap(login, "btn_log_user_service");
        assertFalse(login.isFinishing());
        ServiceGame page = open(login, ServiceGame.class);
        WebView web = (WebView) view(page, "service_webview");
        assertEquals("https://sdk.melredor.example/v3/uc/agreement?channelId=1000101&bar=0", shadowOf(web).getLastLoadedUrl());

        // the page's links, as the WebView hands them to its client
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://sdk.melredor.example/v3/uc/privacy"));
        // A true return means the client took the URL over; for an https link it loads it itself,
        // so the WebView's last loaded URL becomes that link.
        assertEquals("https://sdk.melredor.example/v3/uc/privacy", shadowOf(web).getLastLoadedUrl());
        // For a tel: link the client loads nothing in the WebView and starts an activity instead,
        // which is read back as the page's next started intent.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
        Intent out = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("tel:10086", out.getDataString());

        tap(page, "ml_btn_service_cancel");
        assertTrue(page.isFinishing());
    }
}
