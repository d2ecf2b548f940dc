/*
 * User adapter that initializes SLMLSDK with the SDK parameters when it is constructed. Login,
 * data submission, account switching, logout, exit, login responses and custom actions are each
 * forwarded to that singleton.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.util.Log;

import com.lorrato.sdk.utils.Arrays;

public class SLMLUser extends MLUserAdapter{
    /**
     * isSupportMethod checks names against this list, so an overridden method must also appear
     * here to be reported as supported.
     */
    private String[] supportedMethods = {
            "login",
            "submitExtraData",
            "switchLogin",
            "logout",
            "exit",
            "loginResponse",
            "customExtraData"
    };

    public SLMLUser(Activity context){
       // initSDK runs on every construction with whatever getSDKParams returns at that moment.
       SLMLSDK.getInstance().initSDK(MLSDK.getInstance().getSDKParams());
    }

    @Override
    public void login() {
        Log.e("user","login");
        SLMLSDK.getInstance().login();
    }

    @Override
    public void submitExtraData(MLUserExtraData extraData) {
        SLMLSDK.getInstance().submitData(extraData);
    }

    @Override
    public void loginResponse(String strParams) {
        SLMLSDK.getInstance().loginResponse(strParams);
    }

    @Override
    public void switchLogin() {
        SLMLSDK.getInstance().switchAccount();
    }

    @Override
    public void logout() {
        SLMLSDK.getInstance().logout();
    }

    @Override
    public void exit() {
        SLMLSDK.getInstance().exitSDK();
    }

    @Override
    public void customExtraData(final String actionName) {
        SLMLSDK.getInstance().customExtraData(actionName);
    }



    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.contain(supportedMethods, methodName);
    }
}
