/*
 * Checks the login form, then starts a login. The order is the terms tick (only when the terms
 * block is on), a non-empty username, a non-empty password, and a fast-click guard before doLogin.
 * Each failed check shows a toast through the handler and sends no request.
 */
package com.solnomex.account;

import android.view.View;
import android.view.View.OnClickListener;

import com.solnomex.utils.MLSdkUtils;
import com.solnomex.utils.ResourceHelper;

class LoginClickListener implements OnClickListener
{
	final Login login;

	LoginClickListener(Login login) { 
		this.login = login;
	}

	@Override
	public void onClick(View v)
	{
		// flag3 matters only while openService is true; with openService off, an unticked box is
		// ignored.
		if(login.openService==true && login.flag3==false)
		{
			login.SendToHandler(Login.MESSAGE_TOAST,"请先阅读并同意服务条款");
			return;
		}
		login.Login_name=login.edt_username.getText().toString().trim();
		login.Login_password=login.edt_psw.getText().toString().trim();
		// Trimming turns whitespace-only input into "", so "   " counts as empty.
		if (login.Login_name==null||"".equals(login.Login_name))
		{
			login.SendToHandler(Login.MESSAGE_TOAST, login.getString(ResourceHelper.getIdentifier(login, "R.string.ml_tt_login_2")));
		}
		else if (login.Login_password==null||"".equals(login.Login_password))
		{
			login.SendToHandler(Login.MESSAGE_TOAST, login.getString(ResourceHelper.getIdentifier(login, "R.string.ml_tt_login_3")));
		}
		else{
			// A true result from MLSdkUtils.isFastClick drops this click without a message.
			if(MLSdkUtils.isFastClick()){
				return;
			}
			login.doLogin(login.Login_name,login.Login_password);
		}
	}
};
