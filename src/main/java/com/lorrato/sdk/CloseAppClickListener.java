/*
 * Exit handler for a dialog button: dismisses the dialog, finishes the SDK's activity, then ends
 * the whole process with System.exit(0).
 */
package com.lorrato.sdk;

import android.content.DialogInterface;

final class  CloseAppClickListener implements DialogInterface.OnClickListener {
	final SLSDK sdk;

	CloseAppClickListener(SLSDK sdk) {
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
