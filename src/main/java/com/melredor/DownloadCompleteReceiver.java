/*
 * Broadcast receiver that opens a finished DownloadManager download in an app that can view it. It
 * looks up the file's MIME type and content URI by download id, falls back to a wildcard type, and
 * starts an ACTION_VIEW intent that grants read access to that URI.
 */
package com.melredor;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

final class DownloadCompleteReceiver extends BroadcastReceiver {
    final CustomerServiceActivity activity;

    DownloadCompleteReceiver(CustomerServiceActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if ("android.intent.action.DOWNLOAD_COMPLETE".equals(intent.getAction())) {
                // The key matches DownloadManager.EXTRA_DOWNLOAD_ID; when the extra is missing, -1
                // is passed unchanged to both lookups below.
                long downloadId = intent.getLongExtra("extra_download_id", -1L);
                DownloadManager downManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                String mimeString = downManager.getMimeTypeForDownloadedFile(downloadId);
                if (TextUtils.isEmpty(mimeString)) {
                    mimeString = "*/*";
                }

                Uri uri = downManager.getUriForDownloadedFile(downloadId);
                // With no URI for the id, nothing is opened; when no app can handle the intent,
                // the exception is only printed and the receiver returns normally.
                if (uri != null) {
                    Intent handlerIntent = new Intent(Intent.ACTION_VIEW);
                    handlerIntent.setDataAndType(uri, mimeString);
                    handlerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        context.startActivity(handlerIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }
}
