/*
 * Shows the login loading dialog on the main thread for a LoginVerifyTask, resolving its text from
 * the app's string resources and reusing one dialog per activity.
 */
package com.lorrato.sdk;

import android.content.res.Resources;

import com.syvador.utils.LoadingDialog;
import com.syvador.utils.ResourceHelper;

final class ShowLoadingRunnable implements Runnable {
	final LoginVerifyTask task;

	ShowLoadingRunnable(LoginVerifyTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		String loadingText;
		try {
			// The string id is looked up by name; if the resource is missing, the text falls back
			// by device language, where a language code ending in en, such as en, gives
			// login_verify and any other gives the Chinese text.
			loadingText = this.task.sdk.context.getResources().getString(
					ResourceHelper.getIdentifier(
							this.task.sdk.context, "R.string.ml_login_verify"));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			if (this.task.sdk.context.getResources()
					.getConfiguration().locale.getLanguage().endsWith("en"))
				loadingText = "login_verify";
			else
				loadingText = "登录验证中";
		}
		// Nothing is shown while the activity is finishing; any exception from creating or showing
		// the dialog is discarded, and the verification task keeps running without a dialog.
		if (!SLSDK.getInstance().getContext().isFinishing()) {
			try {
				// One dialog per game activity is created and reused, and show is skipped if it is
				// already showing.
				if (this.task.sdk.loadingDialog == null
						|| this.task.sdk.loadingDialog.getOwnerActivity() != SLSDK.getInstance().getContext())
					this.task.sdk.loadingDialog = LoadingDialog.createLoadingDialog(SLSDK
							.getInstance().getContext(), loadingText, null, null);
				if (!this.task.sdk.loadingDialog.isShowing()) {
					this.task.sdk.loadingDialog.show();
				}
			} catch (Exception e) {
			}
		}
	}
}
