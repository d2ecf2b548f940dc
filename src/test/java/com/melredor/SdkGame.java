package com.melredor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import backend.BackendStub;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.plugin.UMLUser;
import com.melredor.sdk.verify.MelreDorToken;
import com.solnomex.account.Login;
import com.solnomex.utils.ResourceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** A game with the SDK inited and, on asking, a user logged in through the login screen. */
class SdkGame {
    /**
     * Each game gets its own backend stub.
     */
    final BackendStub backend = BackendStub.start();
    final Activity game;

    SdkGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the SDK can read the phone state without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // the device's task list, which the order and the ping read: the game is on top
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The top task is a plain Activity, matching the game built below.
        task.topActivity = new ComponentName(app, Activity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        MLSDK.getInstance().init(game);
        // Init finishes off the main thread. The public key being set marks it done.
        waitFor(() -> MLSDK.getInstance().getPublicKey() != null);
    }

    /** A new account logs in with its password; returns once the SDK has the login's verify result. */
    void logIn() throws Exception {
        // A new name per call, so repeated logins register fresh accounts. At most 8 digits follow
        // the u.
        String name = "u" + System.nanoTime() % 100000000;
        backend.register(name, "secret1");
        MLSDK.getInstance().setAccessToken(null);
        // Kept so the new token can be told from the old one by identity below.
        MelreDorToken before = MLSDK.getInstance().getUToken();
        Thread.sleep(1100); // login and its button ignore a second call within a second
        UMLUser.getInstance().login();
        ShadowLooper.idleMainLooper();
        Login login = open(game, Login.class);
        ((TextView) view(login, "edt_general_name")).setText(name);
        ((TextView) view(login, "edt_psw")).setText("secret1");
        view(login, "ml_login_btn_sel_service").performClick();
        // Waits out the one-second guard between the two taps.
        Thread.sleep(1100);
        view(login, "btn_login").performClick();
        // Needs both a token and a changed UToken object, so the last login's result does not
        // count.
        waitFor(() -> MLSDK.getInstance().getAccessToken() != null && MLSDK.getInstance().getUToken() != before);
        ShadowLooper.idleMainLooper(); // the verify dialog's window goes
    }

    /** The next screen that this one started, created and shown. */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        // On mismatch the message names the class that did open.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static android.view.View view(Activity a, String id) {
        // Ids are looked up by name through ResourceHelper, as "R.id.<name>".
        return a.findViewById(ResourceHelper.getIdentifier(a, "R.id." + id));
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 100 rounds of 100 ms each. The condition is checked once more afterwards, so the
        // last round counts.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertTrue("timed out", condition.call());
    }
}
