/*
 * Receiver bound to one Login screen; it finishes that screen on the finish-login action and
 * ignores every other action.
 */
package com.solnomex.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the login screen on the broadcast Login.RECEIVER_ACTION_FINISH_LOGIN.
 */
class FinishLoginActivityRecevier extends BroadcastReceiver {
	final Login login;

	FinishLoginActivityRecevier(Login login) {
		this.login = login;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Putting the constant first means an intent with a null action just compares false.
		if (Login.RECEIVER_ACTION_FINISH_LOGIN.equals(intent.getAction())) {
			login.finish();
		}
	}
}
