/*
 * Drives the app under Robolectric as a scripted session: it starts BackendStub, launches the
 * manifest's LAUNCHER activity and follows each activity the app starts, up to eight screens. For
 * each screen, settle idles the main looper until the app starts something, then one action is
 * taken: answering a permission request, playing the game WebView's load, or clicking the next
 * label from the press property. After each step show and print write the visible views, the
 * showing dialog and the latest toast to standard output. A screen ends when no action applies,
 * and the run ends when nothing more is started or the app leaves its package.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * The start (README: mvn test -Dtest=Start -Dpress=同意,允许). Robolectric is the app's host; this runner
 * does the host's part and no more: it starts the backend stand-in, launches the activity that the
 * manifest declares as LAUNCHER, starts the app's own activities when the app asks for them, reports
 * the activity on top, lets the app's clock and background requests run, plays the game page's
 * "loaded", and prints what each screen shows. The buttons that -Dpress names are the person's
 * answers, Android's permission dialog (允许, 拒绝) among them.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * The backend starts first, and its /v2/Init count is printed in finally even when run throws.
     */
    @Test
    public void start() throws Exception {
        BackendStub backend = BackendStub.start();
        try {
            run();
        } finally {
            System.out.println("The backend stand-in has received " + backend.requests("/v2/Init").size() + " request(s) to /v2/Init.");
        }
    }

    private static void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app's own activities.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        if (found.isEmpty()) {
            System.out.println("No launcher activity is declared in the manifest yet.");
            return;
        }
        List<String> presses = new ArrayList<>();
        // Empty pieces, e.g. from a trailing comma or an unset property, are dropped.
        for (String label : System.getProperty("press", "").split(",")) if (!label.isEmpty()) presses.add(label);
        // Only the first LAUNCHER match is used.
        Intent next = launch.setClassName(app, found.get(0).activityInfo.name);
        // At most eight activities are visited, so an app bouncing between screens cannot loop
        // forever.
        for (int screens = 0; next != null && screens < 8; screens++) {
            Class<? extends Activity> screen;
            try {
                // A class the manifest names but the classpath lacks ends the run with a message,
                // not an error.
                screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("The manifest names " + e.getMessage() + ", which is not built yet.");
                return;
            }
            // setup drives the activity through create, start, resume and visible.
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            // what Android reports: the activity on top of the app's task
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = activity.getComponentName();
            // Replaced for every screen, so the reported top activity follows the runner.
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
            next = settle(app);
            show(activity);
            boolean pageLoaded = false;
            while (true) {
                // The WebView is searched only when no start is pending and its load was not yet
                // played, so the load happens once per screen.
                WebView page = next != null || pageLoaded ? null : (WebView) find(activity.getWindow().getDecorView(), v -> v instanceof WebView);
                // A permission request shows up as a started activity with this action.
                if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    // Android's permission dialog, answered by the next press: 允许 grants, 拒绝 refuses
                    ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
                    System.out.println("  --- Android asks: " + String.join(", ", asked.requestedPermissions) + "  [拒绝] [允许]");
                    String answer = presses.isEmpty() ? "" : presses.remove(0);
                    // Any other press, or none left, ends the run, since only these two labels
                    // answer the dialog.
                    if (!answer.equals("允许") && !answer.equals("拒绝")) return;
                    // A new int array is all 0, which is PERMISSION_GRANTED, so only refusals need
                    // filling.
                    int[] results = new int[asked.requestedPermissions.length];
                    if (answer.equals("允许")) {
                        shadowOf(app).grantPermissions(asked.requestedPermissions);
                    } else {
                        shadowOf(app).denyPermissions(asked.requestedPermissions);
                        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                    }
                    System.out.println("  >>> pressed " + answer);
                    // The answer is delivered straight to the activity, as Android does once its
                    // dialog closes.
                    activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
                } else if (page != null) {
                    // the game page's part: it finishes loading and tells the app (http://qszc/loaded)
                    shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
                    // The signal URL goes through the app's own WebView client, so its handling of
                    // loaded runs as on a device.
                    shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://qszc/loaded");
                    System.out.println("  >>> the page has loaded");
                    pageLoaded = true;
                } else if (next == null && !presses.isEmpty() && press(activity, presses.get(0))) {
                    // the person's part: the buttons that -Dpress names, in order (e.g. -Dpress=同意)
                    System.out.println("  >>> pressed " + presses.remove(0));
                } else {
                    // No permission, page or matching press is left: this screen is done, and
                    // next, possibly null, picks the following one.
                    break;
                }
                next = settle(app);
                show(activity);
            }
            // A start aimed elsewhere or without a component is resolved; only activities of this
            // package are followed.
            if (next != null && (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName()))) {
                ResolveInfo own = app.getPackageManager().resolveActivity(next, 0);
                if (own == null || !own.activityInfo.packageName.equals(app.getPackageName())) {
                    System.out.println("The app opens outside itself: " + next);
                    return;
                }
                // Pinning the component lets the next Class.forName find the resolved activity.
                next.setClassName(app, own.activityInfo.name);
            }
        }
    }

    /** Lets the app run until it starts another activity, about 5 s at the most; returns that start. */
    private static Intent settle(Application app) throws InterruptedException {
        Intent next = null;
        // 50 rounds of 100 ms looper idle plus a 100 ms real sleep bound the wait; the sleep gives
        // background threads time to post results.
        for (int i = 0; i < 50 && (next = shadowOf(app).getNextStartedActivity()) == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        return next;
    }

    /** Clicks the view with this text, in the open dialog first, then on the screen. */
    private static boolean press(Activity activity, String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Predicate<View> labelled = v -> v instanceof TextView && label.contentEquals(((TextView) v).getText());
        // A showing dialog is searched first, as it sits above the screen; a label not found there
        // falls back to the activity.
        View button = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), labelled) : null;
        if (button == null) button = find(activity.getWindow().getDecorView(), labelled);
        // performClick is false when the view has no click listener, which counts as no press.
        return button != null && button.performClick();
    }

    private static View find(View view, Predicate<View> wanted) {
        // A view that is not visible hides its whole subtree, so hidden buttons are never found or
        // pressed.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (wanted.test(view)) return view;
        // Depth-first over children in order, returning the first match.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) return found;
        }
        return null;
    }

    private static void show(Activity activity) {
        System.out.println("=== screen " + activity.getClass().getName() + (activity.isFinishing() ? " (closing)" : ""));
        print(activity.getWindow().getDecorView(), "  ");
        // getLatestDialog can return a dismissed dialog, hence the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  --- dialog");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("  --- toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            // Edit boxes print in brackets, showing the typed text or else the hint.
            System.out.println(indent + "[" + (edit.length() > 0 ? edit.getText() : edit.getHint()) + "]");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            System.out.println(indent + "(web page " + shadowOf((WebView) view).getLastLoadedUrl() + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
