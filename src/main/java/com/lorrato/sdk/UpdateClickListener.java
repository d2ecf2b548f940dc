package com.lorrato.sdk;

import android.content.DialogInterface;

/**
 * Dismisses the dialog and hands the stored URL to updatePackage to start the update.
 */
final class  UpdateClickListener implements DialogInterface.OnClickListener {
	final SLSDK sdk;
	private final String updateUrl;

	UpdateClickListener(SLSDK sdk, String updateUrl) {
		this.sdk = sdk;
		this.updateUrl = updateUrl;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		dialog.dismiss();
		this.sdk.updatePackage.GoUpdatePackage(this.updateUrl);
	}
}
