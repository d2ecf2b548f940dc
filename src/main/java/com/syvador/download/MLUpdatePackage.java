/*
 * Starts the app package update. GoUpdatePackage launches the package installer when the file
 * named in the "downloadcomplete" preferences already exists in the public Download folder;
 * otherwise it queues a DownloadManager download of the URL. Queuing saves the file name and
 * download id in those preferences, where MLUpdatePackageBroadcastReceiver later matches the
 * completion broadcast. It also registers a DownloadProgressObserver that drives the progress
 * dialog through the shared handler. The context, handler, download id and dialog fields are
 * package-visible because the observer and ProgressUpdater read and write them.
 */
package com.syvador.download;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;

public class MLUpdatePackage {
    private SharedPreferences preferences;
    /**
     * Created on the first progress change by ProgressUpdater and reused on later changes.
     */
    ProgressDialog progressDialog;
    Context context;
    Handler handler;
    public MLUpdatePackage(Context context,Handler handler) {
        super();
        this.context=context;
        this.handler=handler;
    }

    /**
     * Set from enqueue in GoUpdatePackage. DownloadProgressObserver filters its query by this id,
     * so it must be assigned before the observer is registered.
     */
    long downloadId;
    /**
     * The app's own downloads. It is registered with notifyForDescendants true, so changes to
     * individual download rows also reach the observer.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
    public void GoUpdatePackage(String url)
    {
        //如果文件存在，则只安装，否则再下载

        preferences=context.getSharedPreferences("downloadcomplete", Context.MODE_PRIVATE);

        // Empty when no download has been queued yet, which sends control into the download
        // branch.
        String filename=preferences.getString("apkname", "");

        File file= new File(Environment.getExternalStorageDirectory().getPath()+"/Download", filename);
        Log.e("SLSDK"," :"+file.exists()+"    apkFile:"+filename);
        // Downloads when no name is saved or the saved file is gone. For example, a saved name
        // whose file has been deleted triggers a fresh download instead of an install.
        if(filename.length()==0 || file.exists()!=true )
        {
            DownloadManager manager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);

            // The file name is the text after the last slash: a URL ending in /path/game.apk gives
            // game.apk, and any query string stays in the name.
            String  apkName=url.substring(url.lastIndexOf("/")+1);
            Log.e("SLSDK"," url:"+url);
            Log.e("SLSDK"," url:"+file.exists()+"    apkName:"+apkName);

            // commit writes synchronously, so the name is stored before the download can complete
            // and before the receiver reads it.
            preferences.edit().putString("apkname",apkName).commit();

            // The target is the public Downloads directory. The install branch and the receiver
            // rebuild the same path from getExternalStorageDirectory plus "/Download".
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName);
            request.setDescription("新版本下载");

            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

// set MIME type for our request to avoid get another type (e.g. text file) using our address
            request.setMimeType("application/vnd.android.package-archive");

            // if you want to be available from media players
            request.allowScanningByMediaScanner();
            //  it`s useful if you want the file be available in the Downloads and Download Manager`s list
            request.setVisibleInDownloadsUi(true);

            // queue our request to collection of all download requests -- don`t miss to call
            downloadId = manager.enqueue(request);

            // The receiver compares the broadcast's download id with the value stored under this
            // exact "refernece" key.
            preferences.edit().putLong("refernece", downloadId).commit();

            DownloadProgressObserver observer = new DownloadProgressObserver(this, handler);
            context.getContentResolver().registerContentObserver(CONTENT_URI, true, observer);

        }
        else
        {
            Intent i=null;
            preferences.edit().putString("apkname", filename).commit();
            i = new Intent();
            i.setAction(Intent.ACTION_VIEW);

            SharedPreferences preferences = context.getSharedPreferences(
                    "downloadcomplete", Context.MODE_PRIVATE);

            // Falls back to 0 when no id was ever saved.
            long reference = preferences.getLong("refernece", 0);

            Uri uri;
            // Before API 23, DownloadManager supplies the file's URI directly. NEW_TASK is needed
            // because the context may not be an Activity.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                uri = downloadManager.getUriForDownloadedFile(reference);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // queryDownloadedApk returns a file only for a download whose status is
                // successful.
                File downloadedFile = MLUpdatePackageBroadcastReceiver.queryDownloadedApk(context,reference);
                uri = Uri.fromFile(downloadedFile);
            } else {
                // Android 7.0 and above: share the file through FileProvider
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                
                // The file is rebuilt from the saved name, the same name that was just checked for
                // existence.
                String finalapk=preferences.getString("apkname", "");

                File apkFile= new File(Environment.getExternalStorageDirectory().getPath()+"/Download",finalapk);

                Log.e("SLSDK","file path1："+file.toString());
                // The authority must match a FileProvider declared as the package name plus
                // ".fileProvider", or getUriForFile throws.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apkFile);

            }
            i.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(i);
        }

    }
}
