package com.solnomex.account;

/**
 * Runs on the UI thread once AutoLoginThread's wait is over: closes the auto-login dialog.
 */
class AutoLoginUiTask implements Runnable {
	final AutoLoginThread thread;

	AutoLoginUiTask(AutoLoginThread thread) {
		this.thread = thread;
	}

	@Override
	public void run() {
		// Checks isShowing because the cancel button may already have dismissed the dialog.
		if (MelreDor.loadingDialog != null && MelreDor.loadingDialog.isShowing()) {
			MelreDor.loadingDialog.dismiss();
		}
	}
}
