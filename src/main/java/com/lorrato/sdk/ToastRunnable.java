/*
 * Shows a long toast with a fixed message through the SDK's context when run, built as a Runnable
 * so it can be posted to a thread that has a Looper.
 */
package com.lorrato.sdk;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
	final SLSDK sdk;
	private final String message;

	ToastRunnable(SLSDK sdk, String message) {
		this.sdk = sdk;
		this.message = message;
	}

	@Override
	public final void run() {
		Toast.makeText(this.sdk.getContext(), this.message,
				Toast.LENGTH_LONG).show();
	}
}
