package com.solnomex.account;

import android.app.Activity;
import android.view.View;

import com.solnomex.utils.LoadingDialog;
import com.solnomex.utils.ResourceHelper;

/**
 * 自动登录: shows the loading dialog with a cancel button on the UI thread, then starts
 * AutoLoginThread. Cancel before the request is sent opens the login screen instead.
 */
class AutoLoginRunnable implements Runnable {
	final Activity activity;

	AutoLoginRunnable(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Kept in a static field so AutoLoginUiTask and the cancel button below close the same
		// dialog.
		MelreDor.loadingDialog = LoadingDialog.createLoadingDialog(activity,
				activity.getString(ResourceHelper.getIdentifier(activity, "R.string.ml_tt_login_5")),
				activity.getString(ResourceHelper.getIdentifier(activity, "R.string.ml_tt_login_6")),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (MelreDor.loadingDialog != null && MelreDor.loadingDialog.isShowing()) {
							MelreDor.loadingDialog.dismiss();
						}
						// 请求还未发出时取消自动登录，打开登录界面
						if (!MelreDor.isAutoLogining) {
							// Clearing the flag stops auto-login before the login screen opens.
							MelreDor.autoLogin = false;
							MelreDor.startActivity(activity);
						}
					}
				});
		MelreDor.loadingDialog.show();
		// The thread starts only after show(), so the dialog is already on screen when the
		// thread's result closes it.
		new AutoLoginThread(this, activity).start();
	}
}
