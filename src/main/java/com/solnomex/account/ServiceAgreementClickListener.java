/*
 * Opens the service agreement page in NetMessageActivity, with a URL built from the SDK main URL
 * and the current channel id. Unlike the register and SMS buttons, it keeps Login open underneath.
 */
package com.solnomex.account;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.melredor.NetMessageActivity;
import com.melredor.sdk.MLSDK;

class ServiceAgreementClickListener implements OnClickListener {
	final Login login;

	ServiceAgreementClickListener(Login login) { 
		this.login = login;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(login,NetMessageActivity.class);
		intent.putExtra("url", MLSDK.getInstance().getMainURL()+"/v3/uc/agreement?channelId="+MLSDK.getInstance().getCurrChannel()+"&bar=0");
		intent.putExtra("title", "服务协议");
		login.startActivity(intent);
		login.overridePendingTransition(0, 0);
	}
};
