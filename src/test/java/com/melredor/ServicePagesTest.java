/*
 * Checks two web screens. NetMessageActivity is built directly from url and title extras.
 * KFActivity is opened from an SdkGame, first by the hwkf extra-data event and then by the
 * floating menu. The service page's url is the kf host followed by the string saveKFData returns,
 * so the test reads that string first and expects the page to load exactly that.
 */
package com.melredor;

import static com.melredor.SdkGame.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.melredor.menusdk.KFActivity;
import com.melredor.menusdk.MLMUSDK;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLUserExtraData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notice page, and the overseas service page that the hwkf event and the menu open. */
@RunWith(RobolectricTestRunner.class)
public class ServicePagesTest {

    @Test
    public void noticePageShowsItsTitleAndPageAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetMessageActivity.class)
                .putExtra("url", "https://sdk.melredor.example/notice/3").putExtra("title", "停服公告");
        NetMessageActivity notice = Robolectric.buildActivity(NetMessageActivity.class, intent).setup().get();
        // The title extra shows in ml_pay_title_tips, the page loads the url extra, and
        // JavaBind.close finishes the screen.
        WebView page = (WebView) view(notice, "net_webview");
        assertEquals("停服公告", ((TextView) view(notice, "ml_pay_title_tips")).getText().toString());
        assertEquals("https://sdk.melredor.example/notice/3", shadowOf(page).getLastLoadedUrl());
        ((NetMessageActivity.JavaBind) shadowOf(page).getJavascriptInterface("JavaBind")).close();
        assertTrue(notice.isFinishing());
    }

    @Test
    public void hwkfEventAndTheMenuOpenTheServicePageWithTheSavedRoleData() throws Exception {
        SdkGame sdk = new SdkGame();
        String data = MLSDK.getInstance().saveKFData();
        MLUserExtraData event = new MLUserExtraData();
        event.setParam("eventName", "hwkf");
        MLSDK.getInstance().submitExtraData(event);
        KFActivity kf = SdkGame.open(sdk.game, KFActivity.class);
        // KFActivity's WebView is found as the first child of the content view, not by a resource
        // id.
        WebView page = (WebView) ((ViewGroup) kf.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://kf.gameportal.example/?" + data, shadowOf(page).getLastLoadedUrl());

        MLMUSDK.getInstance().init(sdk.game);
        // showMenuView adds the menu as the last child of the game's content view; clicking it
        // starts KFActivity with kf set to hwkf.
        MLMUSDK.getInstance().showMenuView(100.0F);
        ViewGroup content = (ViewGroup) sdk.game.findViewById(android.R.id.content);
        content.getChildAt(content.getChildCount() - 1).performClick();
        Intent menu = shadowOf(sdk.game).getNextStartedActivity();
        assertEquals(KFActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("hwkf", menu.getStringExtra("kf"));
    }
}
