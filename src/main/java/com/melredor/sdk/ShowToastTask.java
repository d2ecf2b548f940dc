/*
 * Runnable that shows the stored message as a long toast on the SDK's activity, and does nothing
 * while no activity is set.
 */
package com.melredor.sdk;

import android.widget.Toast;

final class ShowToastTask implements Runnable {


	final MLSDK mlsdk;
	private final String message;
	ShowToastTask(MLSDK mlsdk, String message) {
		this.mlsdk = mlsdk;
		this.message = message;
	}

	@Override
	public final void run() {
		if (mlsdk.activity != null) {
			Toast.makeText(mlsdk.activity, this.message, Toast.LENGTH_LONG)
					.show();
		}
	}
}
