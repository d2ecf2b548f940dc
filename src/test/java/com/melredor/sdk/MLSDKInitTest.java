/*
 * Uses a dynamic proxy as the game's MelreDorListener so that each onInitResult is added to
 * results, which waitForInitResults polls while idling the main looper. Each test starts the
 * backend and builds an activity placed on top of the task list. It then calls init and either
 * reads the /v2/Init requests the backend recorded or feeds postInit a crafted reply to reach the
 * retry and update dialogs. Request counts are read before acting and the new request is found by
 * index, so requests recorded earlier do not matter.
 */
package com.melredor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import backend.BackendStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * SDK init: the app's Application loads the settings, MLSDK.init asks the backend's /v2/Init with a
 * request signed through libMLFunc and tells the game's listener; a failed init offers a retry.
 */
@RunWith(RobolectricTestRunner.class)
public class MLSDKInitTest {

    /**
     * Collects the init results in the order they arrive; tests assert on the list's exact size.
     */
    private final List<MLInitResult> results = new ArrayList<MLInitResult>();
    private BackendStub backend;
    private Activity activity;

    @Before
    public void setUp() {
        backend = BackendStub.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the device's task list, which the ping after init reads
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // equals is answered by identity, so the listener can be compared with itself; every other
        // method returns null after onInitResult's result has been recorded.
        MLSDK.getInstance().setSDKListener((MelreDorListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{MelreDorListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onInitResult")) results.add((MLInitResult) args[0]);
                    return method.getName().equals("equals") ? proxy == args[0] : null;
                }));
    }

    /**
     * Idles the main looper in 100 ms steps for up to 10 s until count results have arrived, then
     * requires exactly count, so an extra result also fails.
     */
    private void waitForInitResults(int count) throws InterruptedException {
        for (int i = 0; i < 100 && results.size() < count; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertEquals(count, results.size());
    }

    @Test
    public void initAsksBackendWithSignedRequestAndTellsTheGame() throws Exception {
        // The test app's Application is MLApplication, and the main URL has already been loaded
        // from its settings when the test starts.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MLApplication);
        assertEquals("https://sdk.melredor.example", MLSDK.getInstance().getMainURL());
        int asked = backend.requests("/v2/Init").size();

        MLSDK.getInstance().init(activity);

        waitForInitResults(1);
        // the backend answers 200 only to a request whose X-App-Sign matches
        assertTrue(results.get(0).getExtension().contains("\"result\":200"));
        // The request at index asked is this init's: it sends channelId 1000101 and an x-app-sign
        // header, and a public key is kept from the reply.
        BackendStub.Request request = backend.requests("/v2/Init").get(asked);
        assertEquals("1000101", request.params.get("channelId"));
        assertNotNull(request.headers.get("x-app-sign"));
        assertNotNull(MLSDK.getInstance().getPublicKey());
    }

    @Test
    public void failedInitShowsRetryDialogAndRetryAsksAgain() throws Exception {
        MLSDK.getInstance().init(activity);
        waitForInitResults(1);
        int asked = backend.requests("/v2/Init").size();

        // postInit is handed a refusal directly, which reaches the failure path without changing
        // the backend; the retry dialog's btn_ok sends one more /v2/Init and yields a second
        // result.
        MLSDK.getInstance().postInit("{\"result\":403,\"msg\":\"sign error\"}");
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(activity.getResources().getIdentifier("btn_ok", "id", activity.getPackageName())).performClick();

        waitForInitResults(2);
        assertEquals(asked + 1, backend.requests("/v2/Init").size());
    }

    @Test
    public void initReplyWithoutItsKeysShowsRetryDialog() throws Exception {
        MLSDK.getInstance().init(activity);
        waitForInitResults(1);

        // A result of 200 whose data lacks the expected keys also brings up the retry dialog.
        MLSDK.getInstance().postInit("{\"result\":200,\"data\":{\"time\":1}}");
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void initReplyAskingForUpdateShowsUpdateDialog() throws Exception {
        // requireUpdate makes the backend's init reply ask for an update to that apk url, and
        // finally clears it again for other tests.
        backend.requireUpdate("https://sdk.melredor.example/apk/game.apk");
        try {
            MLSDK.getInstance().init(activity);
            Dialog dialog = null;
            // The latest dialog is polled for until the asynchronous reply shows it. Its btn_ok
            // reads the update label, and no init result has reached the listener.
            for (int i = 0; i < 100 && dialog == null; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(100);
                dialog = ShadowDialog.getLatestDialog();
            }
            assertTrue(dialog.isShowing());
            TextView ok = (TextView) dialog.findViewById(activity.getResources().getIdentifier("btn_ok", "id", activity.getPackageName()));
            assertEquals("更新", ok.getText().toString());
            assertTrue(results.isEmpty());
        } finally {
            backend.requireUpdate(null);
        }
    }
}
