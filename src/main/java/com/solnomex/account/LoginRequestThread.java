/*
 * Sends the login request off the main thread. It builds form params with the password
 * RSA-encrypted under the SDK public key, signs params and headers with the app key into
 * X-App-Sign, and posts to the login URL plus "/Login". The blocking call sits between
 * LOADING_MSG_SHOW and LOADING_MSG_DISS. In between it sends the response text for LoginFinish or
 * a failure toast, all through Login.SendToHandler.
 */
package com.solnomex.account;

import com.solnomex.utils.HttpProxy;
import com.solnomex.utils.ResourceHelper;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.RSAUtils;

import java.util.HashMap;
import java.util.Map;

class LoginRequestThread extends Thread
{
	final Login login;
	private final String username;
	private final String password;

	LoginRequestThread(Login login, String username, String password) {
		this.login = login;
		this.username = username;
		this.password = password;
	}

	@Override
	public void run() {
		Map<String, String> urlParams = new HashMap<String, String>();
		
		urlParams.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
		urlParams.put("userName", username);
		urlParams.put("password", RSAUtils.encrypt(password,MLSDK.getInstance().getPublicKey(),"utf-8"));
		Map<String, String> headerParams = MLHttpUtils.getHeaderParams();
		// The signature covers the params and headers as they are at this point, so any param or
		// header added later would not be in it.
		headerParams.put("X-App-Sign", MLHttpUtils.Sign(urlParams, headerParams, MLSDK.getInstance().getAppKey()));
		
		login.SendToHandler(Login.LOADING_MSG_SHOW, 
				login.getString(ResourceHelper.getIdentifier(login, "R.string.ml_tt_login_1")));
		// On success, the response text is read from HttpProxy.getResult right after sendPost
		// returns.
		boolean success = HttpProxy.sendPost(HttpProxy.getLoginUrl()+"/Login", urlParams, headerParams);
		login.SendToHandler(success ? Login.LOGIN_FINISH : Login.MESSAGE_TOAST,
				success ? HttpProxy.getResult() : login.getString(ResourceHelper.getIdentifier(login, "R.string.ml_tt_login_7")));
		// The handler processes messages in order, so the dialog closes only after LoginFinish or
		// the toast has run.
		login.SendToHandler(Login.LOADING_MSG_DISS, null);
	}
};
