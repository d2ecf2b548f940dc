/*
 * User adapter that forwards each call to the ManweiSDK singleton. Building it initialises that
 * SDK with the activity and MLSDK's SDK params.
 */
package com.melredor.sdk.solnomex;

import android.app.Activity;
import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLUserAdapter;
import com.melredor.sdk.MLUserExtraData;
import com.lorrato.sdk.utils.Arrays;

public class ManweiUser extends MLUserAdapter {
	
	/**
	 * isSupportMethod reports true only for these six names.
	 */
	private String[] supportedMethods = {
			"login",
            "switchLogin",
			"logout",
			"loginResponse",
			"submitExtraData",
			"exit"
	};
	

	public ManweiUser(Activity activity){
		ManweiSDK.getInstance().initSDK(activity, MLSDK.getInstance().getSDKParams());
	}


	public void exit() {
		ManweiSDK.getInstance().exit();
	}

	public boolean isSupportMethod(String methodName) {
		return Arrays.contain(supportedMethods,methodName);
	}

	public void login() {
		Log.d("ManweiSDK", "====================Login=====================");
		ManweiSDK.getInstance().login();
	}

	public void loginResponse(String loginResponse) {
		ManweiSDK.getInstance().loginResponse(loginResponse);
	}

	public void logout() {
		ManweiSDK.getInstance().logout(1);
	}

	/**
	 * Logs the extra-data map, or "" when it is null, before forwarding.
	 */
	public void submitExtraData(MLUserExtraData extraData) {
		Log.d("ManweiSDK", "====================submitExtraData====================="+
				(extraData.getMapUserExtraData()!=null?extraData.getMapUserExtraData().toString():""));
		ManweiSDK.getInstance().submitExtraData(extraData);
	}

    @Override
    public void switchLogin() {
		ManweiSDK.getInstance().logout(0);
		ManweiSDK.getInstance().login();
    }
}
