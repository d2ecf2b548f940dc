/*
 * Tests the update flow started when SLSDK's init gets an update answer from the backend. setUp
 * makes the backend require the APK, attaches MLSDK and inits SLSDK on a plain activity. It then
 * confirms the update dialog, which enqueues the download and stores its id and file name in the
 * downloadcomplete preferences. The tests create the file and send
 * MLUpdatePackageBroadcastReceiver a DOWNLOAD_COMPLETE intent for the stored id. They then check
 * for the install intent or the install permission request.
 */
package com.syvador.download;

import static com.lorrato.SLGame.dialogOk;
import static com.lorrato.SLGame.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import backend.BackendStub;

import com.lorrato.sdk.SLSDK;
import com.melredor.sdk.MLSDK;
import com.syvador.sdk.permission.PermissionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

/**
 * The update that the second stack's Init asks for: the dialog's update button downloads the package,
 * the finished download installs it (asking for the install permission first), and a package that is
 * already downloaded is installed at once.
 */
@RunWith(RobolectricTestRunner.class)
public class MLUpdatePackageTest {
    private static final String APK = "https://sdk.syvador.example/apk/game-2.apk";
    private BackendStub backend;
    private Application app;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        backend = BackendStub.start();
        // Init answers carry this update from now on; tearDown passes null to clear it.
        backend.requireUpdate(APK);
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the folders of an earlier run's files
        ReflectionHelpers.<Map>getStaticField(FileProvider.class, "sCache").clear();
        MLSDK.getInstance().onAppAttachBaseContext(app, app);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        SLSDK.getInstance().init(game);
        // Confirming the dialog starts the download, so every test begins with it enqueued and its
        // id stored.
        dialogOk(game).performClick();
    }

    @After
    public void tearDown() {
        backend.requireUpdate(null);
    }

    /**
     * Creates the file the receiver installs from and builds the completion broadcast for the
     * stored download id, or for -1 if none was stored.
     */
    private Intent downloadFinished() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/game-2.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        // The key has to be written exactly as "refernece", since that is the name the id is
        // stored under.
        long id = app.getSharedPreferences("downloadcomplete", Context.MODE_PRIVATE).getLong("refernece", -1);
        return new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
    }

    private void assertInstalls(Intent install) {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Only the end of the URI is checked, since the file is reached through FileProvider and
        // its prefix comes from the provider.
        assertTrue(install.getData().toString().endsWith("/game-2.apk"));
    }

    @Test
    public void updateButtonDownloadsPackage() {
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The stored id must name a request that DownloadManager holds, and that request must
        // point at the APK URL.
        long id = app.getSharedPreferences("downloadcomplete", Context.MODE_PRIVATE).getLong("refernece", -1);
        assertEquals(APK, shadowOf(dm.getRequest(id)).getUri().toString());
        assertEquals("game-2.apk", app.getSharedPreferences("downloadcomplete", Context.MODE_PRIVATE).getString("apkname", ""));
    }

    @Test
    public void finishedDownloadInstalls() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        new MLUpdatePackageBroadcastReceiver().onReceive(app, downloadFinished());
        assertInstalls(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void installWaitsForInstallPermission() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.REQUEST_INSTALL_PACKAGES);
        new MLUpdatePackageBroadcastReceiver().onReceive(app, downloadFinished());
        // With the permission denied, the receiver asks for it instead of installing. The grant is
        // then passed to PermissionManager with the same request code, and only after that does
        // the install intent start.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.REQUEST_INSTALL_PACKAGES, asked[0]);
        PermissionManager.onRequestPermissionResult(shadowOf(game).getLastRequestedPermission().requestCode,
                asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertInstalls(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void downloadedPackageInstallsAtOnce() throws Exception {
        // The file is put in place but no broadcast is sent; the next update answer must find it
        // and install at once.
        downloadFinished();
        // postInit takes the raw JSON of an Init answer; this one is the same update, naming the
        // APK that is already on disk.
        SLSDK.getInstance().postInit("{\"result\":301,\"data\":{\"url\":\"" + APK + "\"}}");
        dialogOk(game).performClick();
        assertInstalls(shadowOf(game).getNextStartedActivity());
    }
}
