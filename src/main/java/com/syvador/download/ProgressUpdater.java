/*
 * Runs on the handler's thread to show and update the download progress dialog, using the cursor
 * row that DownloadProgressObserver queried. The first run creates a non-cancelable horizontal
 * ProgressDialog on the shared MLUpdatePackage and shows it. Later runs reuse that dialog: they
 * set its maximum and progress in whole megabytes and dismiss it once the downloaded bytes equal
 * the total.
 */
package com.syvador.download;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.util.Log;

import com.lorrato.sdk.SLSDK;
import com.syvador.utils.ResourceHelper;

final class ProgressUpdater implements Runnable {

    final DownloadProgressObserver observer;
    private final int bytesSoFarIndex;
    private final int totalSizeIndex;
    private final Cursor cursor;

    ProgressUpdater(DownloadProgressObserver observer, Cursor cursor, int bytesSoFarIndex, int totalSizeIndex) {
        super();
        this.observer = observer;
        this.cursor = cursor;
        this.bytesSoFarIndex = bytesSoFarIndex;
        this.totalSizeIndex = totalSizeIndex;
    }

    @Override
    public final void run() {
        Log.i("text", cursor.getInt(bytesSoFarIndex) + "/" + cursor.getInt(totalSizeIndex));
        MLUpdatePackage updatePackage = observer.updatePackage;
        // The dialog is built lazily, so only the first change creates and shows it.
        if (updatePackage.progressDialog == null) {
            updatePackage.progressDialog = new ProgressDialog(updatePackage.context);
            // The icon is resolved by name through ResourceHelper, using SLSDK's context rather
            // than the package's context.
            updatePackage.progressDialog.setIcon(ResourceHelper.getIdentifier(SLSDK.getInstance().getContext(),"R.drawable.icon"));
            updatePackage.progressDialog.setTitle("游戏更新下载中");
            updatePackage.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            updatePackage.progressDialog.setCancelable(false);
            updatePackage.progressDialog.setCanceledOnTouchOutside(false);


            // The label reads as megabytes progress/max, matching the divisions below.
            updatePackage.progressDialog.setProgressNumberFormat("%dM/%dM");
            updatePackage.progressDialog.show();
        }
        // Integer division truncates: 5,500,000 bytes gives 5. The total column is -1 until the
        // size is known, which gives a maximum of 0.
        updatePackage.progressDialog.setMax(cursor.getInt(totalSizeIndex)/1024/1024);
        updatePackage.progressDialog.setProgress(cursor.getInt(bytesSoFarIndex)/1024/1024);
        // The comparison uses raw bytes, not megabytes, so the dialog closes only at the exact
        // final byte count.
        if(cursor.getInt(bytesSoFarIndex)==cursor.getInt(totalSizeIndex))
        {
            updatePackage.progressDialog.dismiss();
        }
    }

}
