/*
 * Opens the ServiceGame screen over the login screen with no transition animation; Login is not
 * finished, so going back returns here.
 */
package com.solnomex.account;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class ServiceClickListener implements OnClickListener {
	final Login login;

	ServiceClickListener(Login login) { 
		this.login = login;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(login, ServiceGame.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		login.startActivity(intent);
		login.overridePendingTransition(0, 0);
	}
};
