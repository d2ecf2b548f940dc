package com.lorrato;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import backend.BackendStub;

import com.lorrato.sdk.SLSDK;
import com.melredor.sdk.MLPluginFactory;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MelreDorListener;
import com.melredor.sdk.plugin.UMLUser;
import com.syvador.account.Login;
import com.syvador.account.MelreDor;
import com.syvador.utils.ResourceHelper;
import com.syvador.utils.SLSdkUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The app with the plugin list naming SLMLUser/SLMLPay: the application attach (SLMLApplication from the
 * manifest), MLSDK.init on a game screen, both backends' Init done; on asking, a user logged in through
 * the com.syvador.account screens. Records the first stack's listener calls.
 */
public class SLGame {
    /**
     * Started with the game; its requests and switches are what the tests read and set.
     */
    public final BackendStub backend = BackendStub.start();
    public final Activity game;
    /** The first stack's listener calls: method name, then its arguments. */
    public final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());

    public SLGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before attach and init, so both run with the phone-state permission already
        // allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Robolectric reports no running tasks by default, so one task is set up with a plain
        // Activity on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, Activity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Attach comes first, as the application would do it, before any screen exists.
        MLSDK.getInstance().onAppAttachBaseContext(app, app);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Every listener call is recorded. equals is answered by identity and every other method
        // returns null, which suits only void methods.
        MLSDK.getInstance().setSDKListener((MelreDorListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{MelreDorListener.class}, (proxy, method, args) -> {
                    // A call without arguments gets an empty array, so call() returns a non-null
                    // array for any recorded call.
                    events.add(new Object[]{method.getName(), args == null ? new Object[0] : args});
                    return method.getName().equals("equals") ? proxy == args[0] : null;
                }));
        Map<String, String> plugins = new HashMap<String, String>();
        plugins.put("1", "com.melredor.sdk.SLMLUser");
        plugins.put("2", "com.melredor.sdk.SLMLPay");
        // Set before init so that init loads only these two plugins; close() puts null back.
        ReflectionHelpers.setField(MLPluginFactory.getInstance(), "supportedPlugins", plugins);
        // Read before init, so the wait below can tell this init's new sessions from an earlier
        // test's.
        String mlSession = MLSDK.getInstance().getExtInfo(), slSession = SLSDK.getInstance().getExtInfo();
        MLSDK.getInstance().init(game);
        // each Init hands out a new session (extInfo): wait for both replies, not for an earlier test's
        waitFor(() -> MLSDK.getInstance().getPublicKey() != null && SLSDK.getInstance().getPublicKey() != null
                && !Objects.equals(MLSDK.getInstance().getExtInfo(), mlSession) && !Objects.equals(SLSDK.getInstance().getExtInfo(), slSession));
    }

    /** Puts the first stack's plugin list back to the app's own. */
    public void close() {
        ReflectionHelpers.setField(MLPluginFactory.getInstance(), "supportedPlugins", null);
    }

    /** The game asks for a login; returns the account screen that opens. */
    public Login loginScreen() throws Exception {
        // MelreDor keeps its own click time apart from SLSdkUtils.
        ReflectionHelpers.setStaticField(MelreDor.class, "lastClickTime", 0L); // no fast-repeat guard
        UMLUser.getInstance().login();
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        return open(game, Login.class);
    }

    /** An account that the backend knows logs in on the login screen; returns once the game has its token. */
    public void logIn() throws Exception {
        // A fresh name, so an account registered by an earlier test never collides: "s" plus up to
        // 8 digits, at most 9 characters.
        String name = "s" + System.nanoTime() % 100000000;
        backend.register(name, "secret1");
        // Cleared so the wait below can only be met by this login's onAuthResult.
        events.clear();
        Login login = loginScreen();
        type(login, "edt_general_name", name);
        type(login, "edt_psw", "secret1");
        click(login, "ml_login_btn_sel_service");
        click(login, "btn_login");
        waitFor(() -> call("onAuthResult") != null);
    }

    /** The arguments of the latest listener call of this name, or null. */
    public Object[] call(String name) {
        // A synchronized list still needs its lock held while iterating, because listener calls
        // can arrive from other threads.
        synchronized (events) {
            for (int i = events.size() - 1; i >= 0; i--) {
                if (events.get(i)[0].equals(name)) return (Object[]) events.get(i)[1];
            }
        }
        return null;
    }

    /** The next screen that this one started, created and shown. */
    public static <T extends Activity> T open(Activity from, Class<T> screen) {
        // This consumes the started intent, so each started screen opens only once; waitFor's peek
        // leaves it in place.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The OK button of the latest CustomDialog on screen, once there is one. */
    public static View dialogOk(Activity a) throws Exception {
        int id = ResourceHelper.getIdentifier(a, "R.id.btn_ok");
        // A one-element array, because the lambda cannot assign a local.
        View[] ok = new View[1];
        waitFor(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Newest first. Dialogs that have been dismissed stay in the list and are skipped by
            // the isShowing check.
            for (int i = shown.size() - 1; i >= 0 && ok[0] == null; i--) {
                if (shown.get(i).isShowing()) ok[0] = shown.get(i).findViewById(id);
            }
            return ok[0] != null;
        });
        return ok[0];
    }

    public static View view(Activity a, String id) {
        return a.findViewById(ResourceHelper.getIdentifier(a, "R.id." + id));
    }

    public static void type(Activity a, String id, String text) {
        ((TextView) view(a, id)).setText(text);
    }

    /** Clicks a button, clearing the one-second guard against fast repeated taps first. */
    public static void click(Activity a, String id) {
        ReflectionHelpers.setStaticField(SLSdkUtils.class, "lastClickTime", 0L);
        view(a, id).performClick();
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round moves the looper's clock 100 ms and sleeps 100 ms of real time for background
        // replies: 100 rounds take about 10 s.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        // A last check after the final round, so a condition met on the hundredth round still
        // passes.
        assertTrue("timed out", condition.call());
    }
}
