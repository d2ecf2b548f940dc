/*
 * Shows the login verification loading dialog for a LoginVerifyTask on the main thread. The
 * message comes from the ml_login_verify string resource. If that lookup fails, an English or
 * Chinese fallback is chosen from the device locale.
 */
package com.melredor.sdk;

import android.content.res.Resources;
import android.util.Log;

import com.melredor.sdk.utils.LoadingDialog;
import com.melredor.sdk.utils.ResourceHelper;

final class ShowLoginDialogRunnable implements Runnable {
    ShowLoginDialogRunnable(LoginVerifyTask task) {
        this.task = task;
    }

    private final LoginVerifyTask task;

    public final void run() {
        String message = "";
        try {
            message = this.task.sdk.activity.getResources().getString(ResourceHelper.getIdentifier(task.sdk.activity, "R.string.ml_login_verify"));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            String language = this.task.sdk.activity.getResources().getConfiguration().locale.getLanguage();
            Log.e("MLSDK", "language :" + language);
            // endsWith matches language codes ending in "en", such as "en"; every other language
            // gets the Chinese text.
            if (language.endsWith("en")) {
                message = "login_verify";
            } else {
                message = "登陆验证中";
            }
        }

        // One dialog per game activity is created lazily and reused, and it is shown only while the
        // activity is not finishing.
        if (!MLSDK.getInstance().getContext().isFinishing()) {
            // A dialog owned by an earlier activity is replaced, so it is not shown over a stale
            // window.
            if (this.task.sdk.dialog == null || this.task.sdk.dialog.getOwnerActivity() != MLSDK.getInstance().getContext()) {
                this.task.sdk.dialog = LoadingDialog.createLoadingDialog(MLSDK.getInstance().getContext(), message);
            }

            if (!this.task.sdk.dialog.isShowing()) {
                this.task.sdk.dialog.show();
            }
        }
    }
}
