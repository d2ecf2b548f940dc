/*
 * Installs the package once its download completes. onReceive and InstallPermissionCallback both
 * end in startInstall. On Android 8.0 and above, goDealInstallApk first asks PermissionManager for
 * REQUEST_INSTALL_PACKAGES; when that permission is missing, the install waits for the
 * asynchronous result. startInstall acts only on the download whose id matches the one
 * MLUpdatePackage saved, and builds the install URI in a way that depends on the API level.
 * queryDownloadedApk maps a successful download to its local file.
 */
package com.syvador.download;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.syvador.sdk.permission.PermissionManager;
import com.lorrato.sdk.SLSDK;

import java.io.File;

public class MLUpdatePackageBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        goDealInstallApk(context,intent);
    }
    //更新包两套 SDK 共用：游戏界面取自已初始化的那一套
    public static Activity gameActivity() {
        // SLSDK takes priority when both have a context. If both are null, this returns null, and
        // checkPermission then throws.
        Activity activity = SLSDK.getInstance().getContext();
        return activity != null ? activity : MLSDK.getInstance().getContext();
    }

    public static void goDealInstallApk(final Context context, final Intent intent) {
        // The install-packages check applies only from API 26. Older versions install directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean hasInstallPermission = PermissionManager.checkPermission(gameActivity(), Manifest.permission.REQUEST_INSTALL_PACKAGES);
            if (!hasInstallPermission) {
                // The result arrives later through PermissionManager.onRequestPermissionResult,
                // which the activity has to forward. The callback then either installs or shows a
                // toast.
                PermissionManager.askForPermission(gameActivity(), Manifest.permission.REQUEST_INSTALL_PACKAGES, new InstallPermissionCallback(context,intent));
            } else {
                startInstall(context, intent);
            }
        } else {
            startInstall(context,intent);
        }
    }

    static void startInstall(Context context, Intent intent)
    {
        // An intent without the extra yields -1, which does not match the default of 0 used when
        // no id was saved.
        long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);

        SharedPreferences preferences = context.getSharedPreferences(
                "downloadcomplete", Context.MODE_PRIVATE);

        // only handle the download enqueued by us
        if (reference == preferences.getLong("refernece", 0)) {
            Uri uri;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                uri = downloadManager.getUriForDownloadedFile(reference);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                File file = queryDownloadedApk(context,reference);
                // a failed download has no file to install
                if (file == null) {
                    return;
                }
                uri = Uri.fromFile(file);
            } else {
                // Android 7.0 and above: share the file through FileProvider; the receiver's
                // context is not an Activity, so the installer needs a new task
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                
                // The name comes from preferences rather than the download row, so it depends on
                // MLUpdatePackage having saved it before enqueuing.
                String finalapk=preferences.getString("apkname", "");

                File file =new File(Environment.getExternalStorageDirectory().getPath()+"/Download",finalapk);

                Log.e("SLSDK","file path："+file.toString());
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);

            }
            i.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(i);

        }
    }

    // helper to get the downloaded file
    public static File queryDownloadedApk(Context context,long reference){
        // Stays null unless a successful row with a non-empty local URI is found.
        File targetApkPath = null;
        DownloadManager downloader = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // -1 is the missing-extra value from startInstall, so no query is made for it.
        if(reference != -1){
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(reference);
            // Together with the id filter, a pending or failed download returns no row, which
            // gives null.
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cur = downloader.query(query);
            if(cur != null){
                if(cur.moveToFirst()){
                    String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if(!TextUtils.isEmpty(uriString)){
                        targetApkPath = new File(Uri.parse(uriString).getPath());
                    }
                }
                // The cursor is closed whether or not a row was found.
                cur.close();
            }
        }
        return targetApkPath;
    }
}
