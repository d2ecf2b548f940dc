/*
 * Opens the FindPassword screen from the login screen and closes the login screen, with the window
 * transition animation turned off.
 */
package com.solnomex.account;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class ForgetPasswordClickListener implements OnClickListener
{
	final Login login;

	ForgetPasswordClickListener(Login login) { 
		this.login = login;
	}

	@Override
	public void onClick(View v) 
	{
		Intent intent = new Intent(login, FindPassword.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		login.startActivity(intent);
		// Finishing right after startActivity keeps the login screen from staying underneath the
		// password screen.
		login.finish();
		login.overridePendingTransition(0, 0);
	}
};
