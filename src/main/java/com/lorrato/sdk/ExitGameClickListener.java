/*
 * Exit handler for a dialog button: the dialog is dismissed, the SDK's activity finished, and the
 * process ended by System.exit(0).
 */
package com.lorrato.sdk;

import android.content.DialogInterface;

final class ExitGameClickListener implements DialogInterface.OnClickListener {
	final SLSDK sdk;

	ExitGameClickListener(SLSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		dialog.dismiss();
		this.sdk.context.finish();
		System.exit(0);
	}
}
