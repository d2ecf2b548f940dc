/*
 * Follows the forced-update path end to end under Robolectric: a BackendStub that demands an
 * update, the update dialog, the storage and install permission requests, the DownloadManager
 * request and the installer intent, plus the two refusals. The game only relays permission answers
 * to MLSDK.onRequestPermissionsResult, so each test reads the last requested permission from the
 * activity shadow and passes its request code back unchanged. The download id travels through the
 * "downloadcomplete" preferences under "refernece"; the third test writes it itself before sending
 * a completion broadcast with the same id, skipping the download.
 */
package com.melredor.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import backend.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Update: an init reply 301 shows the update dialog; after storage permission MLUpdatePackage has
 * the device download the file it names, and the finished download goes to the installer once the player
 * allows installs; a refusal tells the player why installs are needed.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void updateReplyDownloadsTheNamedFileAndHandsItToTheInstaller() throws Exception {
        BackendStub backend = BackendStub.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = game.getComponentName();
        // Reports the game as the top activity of the only running task ActivityManager returns.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // one shared storage, as on a device: its public folders lie in it
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The file name at the end of this URL is the name the download is saved under, which the
        // FileProvider URI and the file check at the end rely on.
        String url = "https://sdk.melredor.example/apk/game-2.0.apk";
        backend.requireUpdate(url);
        // The finally block clears the update demand on the shared stub even when an assertion
        // fails, so later init replies carry no update.
        try {
            MLSDK.getInstance().init(game);
            pressUpdate(game);

            // the storage permission is asked; the player allows it and the game relays the answer
            ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
            // Granting the shadow permission as well as answering 0 (PERMISSION_GRANTED) keeps any
            // later permission check consistent with the relayed answer.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            MLSDK.getInstance().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});

            // the device's download manager fetches the file to where the request says
            ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
            // -1 would mean no id was stored, and getRequest would then find no request.
            long id = app.getSharedPreferences("downloadcomplete", 0).getLong("refernece", -1);
            DownloadManager.Request request = downloads.getRequest(id);
            assertEquals(url, shadowOf(request).getUri().toString());
            // The shadow DownloadManager only records requests, so the test fetches the served
            // bytes itself and writes them to the request's destination path.
            File apk = new File(shadowOf(request).getDestination().getPath());
            URLConnection connection = new URL(url).openConnection();
            // Opening the URL reaches the stub, which serves the apk with the package-archive
            // content type.
            assertEquals("application/vnd.android.package-archive", connection.getContentType());
            byte[] served = read(connection.getInputStream());
            apk.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(apk)) {
                out.write(served);
            }
            // The status is set before the broadcast so the download already reads as finished
            // when the receiver handles it.
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            // and tells the app, which asks to install packages; the player allows it and the game relays the answer
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            // Idling the main looper delivers the broadcast to the registered receiver.
            ShadowLooper.idleMainLooper();
            asked = shadowOf(game).getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, asked.requestedPermissions);
            // On the application shadow the permission prompt appears as an
            // ACTION_REQUEST_PERMISSIONS start; taking it here leaves the installer intent as the
            // next started activity.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
            shadowOf(app).grantPermissions(Manifest.permission.REQUEST_INSTALL_PACKAGES);
            MLSDK.getInstance().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});

            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The read grant lets the installer open a content URI the app owns.
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // the installer gets the downloaded file through the app's FileProvider
            assertEquals("content://" + app.getPackageName() + ".fileProvider/download/game-2.0.apk", install.getData().toString());
            // The URI's file lies in the Download folder of the single shared storage set up above
            // and holds exactly the served bytes.
            assertArrayEquals(served, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Download/game-2.0.apk").toPath()));
        } finally {
            // Clears the update demand from the shared stub.
            backend.requireUpdate(null);
        }
    }

    @Test
    public void refusedStorageTellsThePlayerWhyTheUpdateStops() throws Exception {
        BackendStub backend = BackendStub.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        backend.requireUpdate("https://sdk.melredor.example/apk/game-2.0.apk");
        try {
            MLSDK.getInstance().init(game);
            pressUpdate(game);
            // the player refuses storage (the phone state is allowed): the game relays the answer
            ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
            // Only the answer is relayed as denied; the shadow permission stays ungranted too, so
            // both agree.
            MLSDK.getInstance().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            // The toast tells the player storage was refused and to allow it in settings before
            // retrying.
            assertEquals("您已拒绝存储权限，无法正常更新，请先前往设置内打开存储权限后重试", ShadowToast.getTextOfLatestToast());
        } finally {
            backend.requireUpdate(null);
        }
    }

    /** Waits for the update dialog that the init reply brings and presses its button. */
    private static void pressUpdate(Activity game) throws Exception {
        Dialog dialog = null;
        // Up to 100 rounds, because init answers from a background thread; if no dialog appears,
        // dialog stays null and the click below throws NullPointerException.
        for (int i = 0; i < 100 && dialog == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            dialog = ShadowDialog.getLatestDialog();
        }
        // btn_ok is looked up by resource name in the game's package.
        dialog.findViewById(game.getResources().getIdentifier("btn_ok", "id", game.getPackageName())).performClick();
        // Lets the work the click posted run before the test reads the permission request.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void refusedInstallTellsThePlayerWhyItIsNeeded() throws Exception {
        // The stub is started but asked for no update; the test goes straight to a finished
        // download.
        BackendStub.start();
        Application app = RuntimeEnvironment.getApplication();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        MLSDK.getInstance().init(game);
        // commit() writes synchronously, so id 7 is stored before the broadcast is handled.
        app.getSharedPreferences("downloadcomplete", 0).edit().putLong("refernece", 7L).commit();
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
        ShadowLooper.idleMainLooper();

        // the player refuses installs (and has not allowed the phone state): the game relays the answer
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, asked.requestedPermissions);
        MLSDK.getInstance().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The toast asks the player to allow installing apps from unknown sources.
        assertEquals("为了正常升级，请允许安装未知来源应用", ShadowToast.getTextOfLatestToast());
    }

    private static byte[] read(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads in 8 KB chunks until read returns -1 at end of stream; try-with-resources
            // closes the connection's stream.
            for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
