/*
 * Retry handler for a dialog button: dismisses the dialog and starts a fresh HttpTask on the SDK's
 * thread pool; if starting the task throws, the message is logged under SLSDK.TAG and the dialog
 * stays closed.
 */
package com.lorrato.sdk;

import android.content.DialogInterface;
import android.util.Log;

final class InitRetryClickListener implements DialogInterface.OnClickListener {
	final SLSDK sdk;

	InitRetryClickListener(SLSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		dialog.dismiss();
		try {
			new HttpTask(this.sdk)
					.executeOnExecutor(this.sdk.threadPool, new Void[0]);
			return;
		} catch (Exception e) {
			Log.e(SLSDK.TAG, "init fail:" + e.getMessage());
		}
	}
}
