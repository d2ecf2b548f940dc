/*
 * Shows the order task's loading dialog while the order request runs, creating it on first use
 * with localized text.
 */
package com.lorrato;

import android.content.res.Resources;

import com.lorrato.sdk.SLSDK;
import com.syvador.utils.LoadingDialog;
import com.syvador.utils.ResourceHelper;

final class OrderLoadingRunnable implements Runnable {
    final SLOrderTask task;

    OrderLoadingRunnable(SLOrderTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        String loadingText = null;

        try {
            loadingText = this.task.activity.getResources().getString(ResourceHelper.getIdentifier(this.task.activity, "R.string.ml_tt_gopay_loading"));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            if (this.task.activity.getResources().getConfiguration().locale.getLanguage().endsWith("en")) {
                loadingText = "loading";
            } else {
                loadingText = "加载中";
            }
        }

        // The dialog is stored on the task so onPostExecute can dismiss the same instance; a
        // repeated run reuses it instead of creating a second one.
        if (this.task.loadingDialog == null) {
            this.task.loadingDialog = LoadingDialog.createLoadingDialog(SLSDK.getInstance().getContext(), loadingText, null, null);
        }

        // The null check is repeated because createLoadingDialog may return null, and isShowing
        // avoids a second show call.
        if (this.task.loadingDialog != null && !this.task.loadingDialog.isShowing()) {
            this.task.loadingDialog.show();
        }

    }
}
