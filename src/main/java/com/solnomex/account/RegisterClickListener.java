/*
 * Switches to the AccountRegist screen and finishes the login screen, with no transition
 * animation; SINGLE_TOP reuses the target if it is already on top.
 */
package com.solnomex.account;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class RegisterClickListener implements OnClickListener 
{
	final Login login;

	RegisterClickListener(Login login) { 
		this.login = login;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(login, AccountRegist.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		login.startActivity(intent);
		login.finish();
		login.overridePendingTransition(0, 0);
	}
};
