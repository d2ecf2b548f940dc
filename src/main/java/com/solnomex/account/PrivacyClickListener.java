/*
 * Opens the privacy policy page in NetMessageActivity. The page URL is built from the SDK main URL
 * and the current channel id, and a title is passed along. Login is not finished, so the user
 * returns to it.
 */
package com.solnomex.account;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.melredor.NetMessageActivity;
import com.melredor.sdk.MLSDK;

class PrivacyClickListener implements OnClickListener {
	final Login login;

	PrivacyClickListener(Login login) { 
		this.login = login;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(login,NetMessageActivity.class);
		intent.putExtra("url", MLSDK.getInstance().getMainURL()+"/v3/uc/privacy?channelId="+MLSDK.getInstance().getCurrChannel()+"&bar=0");
		intent.putExtra("title", "隐私政策");
		login.startActivity(intent);
		login.overridePendingTransition(0, 0);
	}
};
