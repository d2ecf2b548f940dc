/*
 * Runnable that shows the order task's loading dialog, creating it once with localized text and
 * reusing it on later runs.
 */
package com.melredor;

import android.content.res.Resources;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.LoadingDialog;
import com.melredor.sdk.utils.ResourceHelper;

final class ShowLoadingDialogTask implements Runnable {
    final MLOrderTask task;

    ShowLoadingDialogTask(MLOrderTask from) {
        this.task = from;
    }

    public final void run() {
        String loadingText;
        try {
            loadingText = task.activity.getResources()
                    .getString(ResourceHelper.getIdentifier(this.task.activity, "R.string.ml_tt_gopay_loading"));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            // When the string resource is missing, a language code ending in en picks the English
            // text and any other language the Chinese one.
            if (this.task.activity.getResources().getConfiguration().locale.getLanguage().endsWith("en")) {
                loadingText = "loading";
            } else {
                loadingText = "加载中";
            }
        }

        // The text applies only at creation; a dialog already stored keeps its first text.
        if (this.task.loadingDialog == null) {
            this.task.loadingDialog = LoadingDialog.createLoadingDialog(MLSDK.getInstance().getContext(), loadingText);
        }

        // The null check covers createLoadingDialog returning null, and isShowing keeps a second
        // run from calling show on a dialog that is already visible.
        if (this.task.loadingDialog != null && !this.task.loadingDialog.isShowing()) {
            this.task.loadingDialog.show();
        }
    }
}
