/*
 * Login callback that turns the login reply into a map for MLSDK.onLoginResult and marks the SDK
 * as logged in. A weixin login forwards its code and solnomex fields. Any other login forwards
 * userToken together with a fixed solnomex value.
 */
package com.melredor.sdk.solnomex;

import com.solnomex.account.OnLoginListener;
import com.melredor.sdk.MLSDK;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class LoginResultListener implements OnLoginListener {
    final ManweiSDK sdk;
    
    LoginResultListener(ManweiSDK manweiSDK) {
        this.sdk = manweiSDK;
    }
    
    @Override
    public final void onSuccess(JSONObject jsonObject) {
        try {
            // State is set after parsing, so a reply without userToken is reported as a failure.
            String loginType = jsonObject.optString("loginType");
            HashMap<String, String> jsonMap = new HashMap<String, String>();
            // optString returns an empty string, not null, for a missing key, so the weixin fields
            // may reach the map as empty strings.
            if (loginType != null && loginType.equals("weixin")) {
                String weChatCode = jsonObject.optString("code");
                String solnomex = jsonObject.optString("solnomex");
                jsonMap.put("code", weChatCode);
                jsonMap.put("solnomex", solnomex);
            } else {
                jsonMap.put("userToken", jsonObject.getString("userToken"));
                jsonMap.put("solnomex", "solnomex");
            }
            ManweiSDK.setState(this.sdk, SDKState.StateLogined);
            MLSDK.getInstance().onResult(4, "Login success");
            MLSDK.getInstance().onLoginResult(jsonMap);
        } catch (JSONException e) {
            e.printStackTrace();
            // The failure path sends the same report as any other login failure and leaves the
            // state and the login result untouched.
            onFailure(0);
        }
    }
    
    @Override
    public final void onFailure(int errType) {
        MLSDK.getInstance().onResult(5, "Login fail");
    }
}
