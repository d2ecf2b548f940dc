/*
 * Dialog button handler that dismisses the dialog and runs SDK initialization again with the
 * activity currently held by the SLSDK singleton.
 */
package com.lorrato.sdk;

import android.content.DialogInterface;

final class ReinitClickListener implements DialogInterface.OnClickListener {
	final SLSDK sdk;

	ReinitClickListener(SLSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		dialog.dismiss();
		this.sdk
				.init(SLSDK.getInstance().getContext());
	}
}
