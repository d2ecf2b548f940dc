package com.solnomex.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import backend.BackendStub;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MelreDorListener;
import com.melredor.sdk.plugin.UMLUser;
import com.solnomex.utils.ResourceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The game as the account tests see it: an inited SDK, its listener's calls, and the user's taps. */
class AccountFlow {
    /**
     * Each flow starts its own backend stub.
     */
    final BackendStub backend = BackendStub.start();
    final Activity game;
    /** The SDK listener's calls: method name, then its first argument. */
    final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());
    /**
     * This is static, so the one-second spacing holds across every flow and test in the same JVM.
     */
    private static long lastTap;

    AccountFlow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before init.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // ActivityManager is made to report the game as the top activity of a running task, as a
        // device does while the game is shown.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = game.getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        MLSDK.getInstance().setSDKListener((MelreDorListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{MelreDorListener.class}, (proxy, method, args) -> {
                    // Object methods are answered here and are not recorded as events. equals
                    // compares identity, and toString returns "listener".
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? (Object) (proxy == args[0])
                                : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : "listener";
                    }
                    // A listener method without arguments gets null args, so it is recorded with
                    // null.
                    events.add(new Object[]{method.getName(), args == null ? null : args[0]});
                    // the game's screenshot
                    return method.getName().equals("onBitmap") ? Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888) : null;
                }));
        MLSDK.getInstance().init(game);
        // Init counts as done only once the public key is set and onInitResult has arrived.
        waitFor(() -> MLSDK.getInstance().getPublicKey() != null && event("onInitResult") != null);
    }

    /** The first argument of the latest listener call of this name, or null. */
    Object event(String name) {
        synchronized (events) {
            for (int i = events.size() - 1; i >= 0; i--) {
                // A null argument is returned as "", so callers can still test "was called" with
                // != null.
                if (events.get(i)[0].equals(name)) return events.get(i)[1] == null ? "" : events.get(i)[1];
            }
        }
        return null;
    }

    /** The game asks for a login (as the game's login button does, not twice within a second). */
    void askLogin() throws InterruptedException {
        pause();
        UMLUser.getInstance().login();
        ShadowLooper.idleMainLooper();
    }

    /** The game asks for a login; returns the screen that opens. */
    <T extends Activity> T login(Class<T> screen) throws Exception {
        askLogin();
        return open(game, screen);
    }

    /** The next screen that this one started, created and shown. */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        // The actual class name is the failure message.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static View view(Activity a, String id) {
        // Ids are looked up by name at run time, so a renamed layout id fails here as a missing
        // view.
        return a.findViewById(ResourceHelper.getIdentifier(a, "R.id." + id));
    }

    static void type(Activity a, String id, String text) {
        ((TextView) view(a, id)).setText(text);
    }

    static void tap(Activity a, String id) {
        view(a, id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A tap on a button that ignores a second tap within a second: made as a user makes it. */
    static void submit(Activity a, String id) throws InterruptedException {
        pause();
        tap(a, id);
    }

    static void pause() throws InterruptedException {
        // Example: with the last tap at 10 000 ms and now at 10 400 ms, it sleeps 700 ms.
        long wait = lastTap + 1100 - System.currentTimeMillis();
        if (wait > 0) Thread.sleep(wait);
        lastTap = System.currentTimeMillis();
    }

    static String string(Activity a, String name) {
        return a.getString(ResourceHelper.getIdentifier(a, "R.string." + name));
    }

    /** Idles the main looper until the condition holds, for at most 20 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // This allows 200 × 100 ms = 20 s. The looper clock and the real clock both advance,
        // because some work is posted to the main looper and some runs on real threads.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertTrue("timed out", condition.call());
    }
}
