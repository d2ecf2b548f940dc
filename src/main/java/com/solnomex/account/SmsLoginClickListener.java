/*
 * Switches to the SmsLogin screen and finishes this one, so the login screen does not stay
 * underneath; the transition animation is turned off.
 */
package com.solnomex.account;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class SmsLoginClickListener implements OnClickListener 
{
	final Login login;

	SmsLoginClickListener(Login login) { 
		this.login = login;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(login, SmsLogin.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		login.startActivity(intent);
		login.finish();
		login.overridePendingTransition(0, 0);
	}
};
