/*
 * Sets up one game much as SdkGame does, but first forces ML_RecordLog on by swapping MLSDK's
 * private sdkParams through reflection. The single test then checks both halves of logging: the
 * logcat dump and the crash report. The previous settings object is saved first and put back in
 * finally, along with removing ExitGuard, clearing the default uncaught handler and calling
 * onDestroy, so the singleton's state does not carry over into other tests.
 */
package com.melredor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import backend.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Logs: with ML_RecordLog, MLSDK.init starts LogcatManager (this process's log lines in today's
 * dump under crashLog/, older dumps deleted) and installs the crash handler, whose CrashReporter POSTs the crash to
 * Log.config.url and ends the app.
 */
@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @Test
    public void recordLogDumpsTheProcessLogAndReportsACrash() throws Exception {
        BackendStub backend = BackendStub.start();
        // the app's process is this JVM, whose log the device's logcat (stubs/bin/logcat) prints
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = game.getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        File crashLog = new File(app.getFilesDir(), "crashLog");
        crashLog.mkdirs();
        // A dump whose name carries an older date is created beforehand, so the test can see that
        // starting the log dump deletes it.
        File oldDump = new File(crashLog, "Logcat-dump2020-01-01.log");
        assertTrue(oldDump.createNewFile());
        // this game's settings turn ML_RecordLog on
        Map<String, String> settings = MLSDKTools.getAssetPropConfig(app, "melredor_developer_config.properties");
        settings.put("ML_RecordLog", "true");
        Field params = MLSDK.class.getDeclaredField("sdkParams");
        params.setAccessible(true);
        Object appSettings = params.get(MLSDK.getInstance());
        params.set(MLSDK.getInstance(), new MLSDKParams(settings));
        ExitGuard guard = null;
        try {
            MLSDK.getInstance().init(game);
            // A line logged after init must appear in today's dump in logcat's brief format, with
            // the tag and the pid in parentheses.
            android.util.Log.i("LogTest", "a line of the game");

            // The dump's name uses today's date in yyyy-MM-dd form, and the file is polled for up
            // to 10 s until the line shows up.
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
            File dump = new File(crashLog, "Logcat-dump" + today + ".log");
            String line = "I/LogTest( " + ProcessHandle.current().pid() + "): a line of the game";
            for (int i = 0; i < 100 && !new String(Files.readAllBytes(dump.toPath()), "UTF-8").contains(line); i++) {
                Thread.sleep(100);
            }
            assertTrue(new String(Files.readAllBytes(dump.toPath()), "UTF-8").contains(line));
            assertFalse(oldDump.exists());

            // Earlier crash logs are counted so that the new report can be found at that index.
            int reported = backend.crashLogs().size();
            // ExitGuard is installed only after init, so the exit the crash handler makes is
            // caught and its status kept instead of ending the JVM.
            guard = ExitGuard.install();
            Thread gameThread = new Thread(() -> {
                throw new IllegalStateException("boom in the game thread");
            });
            gameThread.start();
            gameThread.join();
            // The exit may come after join returns, so the status is polled for up to 10 s, and it
            // must be 0.
            for (int i = 0; i < 100 && guard.status == null; i++) Thread.sleep(100);
            assertEquals(Integer.valueOf(0), guard.status);
            // the backend takes the crash log that was posted to {ML_URL}/v2/Log
            assertTrue(backend.crashLogs().get(reported).contains("IllegalStateException: boom in the game thread"));
            // Seen as a /v2/Log request, the same report went to the sdk.melredor.example host and
            // carries the log as both a parameter and a header, with equal values.
            BackendStub.Request report = backend.requests("/v2/Log").get(reported);
            assertEquals("sdk.melredor.example", report.host);
            assertEquals(report.params.get("log"), report.headers.get("log"));
        } finally {
            if (guard != null) guard.remove();
            Thread.setDefaultUncaughtExceptionHandler(null);
            MLSDK.getInstance().onDestroy();
            params.set(MLSDK.getInstance(), appSettings);
        }
    }
}
