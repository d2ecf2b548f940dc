/*
 * Dialog button handler that dismisses the dialog, finishes the SDK's activity and then terminates
 * the process with System.exit(0).
 */
package com.lorrato.sdk;

import android.content.DialogInterface;

final class   ExitAppClickListener implements DialogInterface.OnClickListener {
	final SLSDK sdk;

	ExitAppClickListener(SLSDK sdk) {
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
