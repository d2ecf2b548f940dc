/*
 * Watches the system downloads content URI and, on each change, reads the row of the current
 * download by its id. It then posts a ProgressUpdater to the package's handler, so the dialog
 * updates run on that handler's thread. The download id, context and handler all come from the
 * MLUpdatePackage it holds, so that package must have enqueued its download before this observer
 * is registered.
 */
package com.syvador.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

final class DownloadProgressObserver extends ContentObserver {
    final MLUpdatePackage updatePackage;

    public DownloadProgressObserver(MLUpdatePackage mlup, Handler handler) {
        super(handler);
        updatePackage = mlup;
    }

    @Override
    public final void onChange(boolean selfChange) {
        DownloadManager.Query query = new DownloadManager.Query();
        // onChange fires for changes to any row under the observed URI, so the id filter narrows
        // the query to the download that MLUpdatePackage enqueued.
        query.setFilterById(updatePackage.downloadId);

        DownloadManager dm =
                (DownloadManager) updatePackage.context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = dm.query(query);
        // A null cursor or an empty result posts nothing. Otherwise the cursor is handed on
        // already positioned on its row, and ProgressUpdater reads from it later.
        if (cursor != null && cursor.moveToFirst()) {
            int totalSizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int bytesSoFarIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

            // update the progress dialog on the handler's thread
            updatePackage.handler.post(new ProgressUpdater(this,cursor, bytesSoFarIndex, totalSizeIndex));
        }
    }
}
