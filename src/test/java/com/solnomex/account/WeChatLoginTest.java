/*
 * Tests WeChat login in two ways. The first test builds the auth answer that WeChat's SDK sends
 * and sends it through MMessageActV2 to the app's package. It checks that the answer targets
 * WXEntryActivity and then creates that activity. The code must end in a successful onAuthResult
 * and an onLoginResult carrying the same code. The second test taps the WeChat button where WeChat
 * is not installed and expects a toast and a view intent for the WeChat site.
 */
package com.solnomex.account;

import static com.solnomex.account.AccountFlow.tap;
import static com.solnomex.account.AccountFlow.view;
import static com.solnomex.account.AccountFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melredor.sdk.verify.MelreDorToken;
import com.melredor.sdk.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** WeChat login: the button, and WeChat's answer at the app's WXEntryActivity, whose code logs the player in. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    @Test
    public void weChatsAnswerLogsInToTheGame() throws Exception {
        AccountFlow flow = new AccountFlow();
        flow.login(Login.class);
        // The backend issues a login code tied to an openid made unique by the clock, so each run
        // logs in a different WeChat user.
        String code = flow.backend.weChatCode("openid-" + System.nanoTime());

        // WeChat's side: the auth answer, sent with the SDK's own channel to <package>.wxapi.WXEntryActivity
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "wechat_sdk";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=";
        args.token = ConstantsAPI.Token.WX_TOKEN_VALUE_MSG;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // MMessageActV2.send starts an activity from the application context, so the intent is
        // captured from the application's shadow rather than delivered.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        answer.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        assertEquals(args.targetPkgName + ".wxapi.WXEntryActivity", answer.getComponent().getClassName());

        // Only create() is run; the entry must pass the code on and finish itself inside it.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).create().get();
        assertTrue(entry.isFinishing());
        waitFor(() -> flow.event("onAuthResult") != null);
        assertTrue(((MelreDorToken) flow.event("onAuthResult")).isSuc());
        // onLoginResult is a map, and its code entry must equal the code WeChat returned.
        assertEquals(code, ((Map) flow.event("onLoginResult")).get("code"));
    }

    @Test
    public void weChatButtonWithoutWeChatOffersTheDownload() throws Exception {
        AccountFlow flow = new AccountFlow();
        Login login = flow.login(Login.class);
        // The button is shown even though WeChat is missing, and tapping it must lead to the
        // download offer.
        assertEquals(View.VISIBLE, view(login, "btn_wx_login").getVisibility());
        tap(login, "btn_wx_login");
        assertEquals("未安裝微信,請安裝后重試", ShadowToast.getTextOfLatestToast());
        // After the toast, the login screen starts a view intent for the WeChat site and stays
        // open.
        Intent download = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("weixin.qq.com", download.getData().getHost());
        assertFalse(login.isFinishing());
    }
}
