/*
 * Wraps sdkDealInit as a Runnable so SDK initialization can be posted to a thread or handler.
 */
package com.lorrato.sdk;

final class SdkInitRunnable implements Runnable {
	final SLSDK sdk;

	SdkInitRunnable(SLSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	public final void run() {
		this.sdk.sdkDealInit();
	}
}
