/*
 * Handler for RealNameActivity that turns message codes from the submit flow into UI work. Code 10
 * shows msg.obj as a toast, 11 opens a fresh loading dialog, 12 closes it, and 19 hands the server
 * reply to RealNameActivity.onRealNameResult; any other code is ignored.
 */
package com.melredor;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solnomex.utils.LoadingDialog;
import com.melredor.sdk.utils.ResourceHelper;

final class RealNameHandler extends Handler {
    final RealNameActivity activity;

    RealNameHandler(RealNameActivity activity) {
        // With no Looper argument the handler binds to the constructing thread's looper, so it has
        // to be created on the UI thread for the toast and dialog calls to work.
        super();
        this.activity = activity;
    }

    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 10:
                // msg.obj must be non-null for codes 10 and 19, or toString throws.
                Toast.makeText(this.activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                break;
            case 11: {

                // An earlier dialog is dismissed before the field is replaced, so a repeated code
                // 11 does not leave an old dialog on screen.
                if (this.activity.loadingDialog != null) {
                    this.activity.loadingDialog.dismiss();
                }
                // The text always comes from ml_RealNameActivity_4; msg.obj is not read for this
                // code.
                this.activity.loadingDialog = LoadingDialog.createLoadingDialog(this.activity,
                        this.activity.getString(ResourceHelper.getIdentifier(this.activity, "R.string.ml_RealNameActivity_4")), null, null);
                this.activity.loadingDialog.show();
            }
            break;
            case 12: {

                if (this.activity.loadingDialog != null && this.activity.loadingDialog.isShowing()) {
                    this.activity.loadingDialog.dismiss();
                }
            }
            break;
            case 19:
                RealNameActivity.onRealNameResult(this.activity, msg.obj.toString());
                break;
        }

    }
}
