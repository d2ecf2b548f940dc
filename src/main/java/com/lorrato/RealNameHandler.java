/*
 * Applies real-name results to the activity's UI, keyed by message.what. Code 10 shows message.obj
 * as a toast, 11 replaces any loading dialog with a fresh one, 12 hides it, and 19 passes the
 * server response to RealNameActivity.handleSubmitResult. These are the same codes that
 * RealNameRequestThread and RealNameSubmitListener pass to postResultMessage.
 */
package com.lorrato;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.syvador.utils.LoadingDialog;
import com.syvador.utils.ResourceHelper;

final class RealNameHandler extends Handler {
    final RealNameActivity activity;

    RealNameHandler(RealNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 10:
                Toast.makeText(activity, message.obj.toString(), Toast.LENGTH_SHORT).show();
                break;
            case 11:
                // Any earlier dialog is dismissed before being replaced, so it is not left on
                // screen without a reference.
                if (activity.loadingDialog != null) {
                    activity.loadingDialog.dismiss();
                }

                activity.loadingDialog = LoadingDialog.createLoadingDialog(activity, activity.getString(ResourceHelper.getIdentifier(activity, "R.string.ml_RealNameActivity_4")), null, null);
                activity.loadingDialog.show();
                break;
            case 12:
                if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                    activity.loadingDialog.dismiss();
                }
                break;
            case 19:
                // This is the last case, so no break is needed; any other code is ignored.
                RealNameActivity.handleSubmitResult(activity, message.obj.toString());
        }

    }
}
