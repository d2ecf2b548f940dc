/*
 * Turns messages into SDK dialogs: for what 30 it calls customDialog with the code and the text of
 * message.obj, for what 32 the one-argument customDialog with that text, and it ignores every
 * other code.
 */
package com.lorrato.sdk;

import android.os.Handler;
import android.os.Message;

final class  SdkMessageHandler extends Handler {
	final SLSDK sdk;

	SdkMessageHandler(SLSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		default:
			return;
		case 30:
			// message.obj must be non-null for both handled codes, since toString is called on it.
			this.sdk.customDialog(message.what, message.obj.toString());
			return;
		case 32:
		}
		this.sdk.customDialog(message.obj.toString());
	}
}
