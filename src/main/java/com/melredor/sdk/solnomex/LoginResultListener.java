package com.melredor.sdk.solnomex;

import com.solnomex.account.OnLoginListener;
import com.melredor.sdk.MLSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the account login callbacks to MLSDK: success reports code 4 then the login parameters,
 * failure reports code 5.
 */
final class LoginResultListener implements OnLoginListener {
    final ManweiSDK sdk;
    
    LoginResultListener(ManweiSDK manweiSDK) {
        this.sdk = manweiSDK;
    }
    
    @Override
    public final void onSuccess(JSONObject jsonObject) {
        try {
            // State is set after parsing, so a reply without userToken is reported as a failure.
            String string = jsonObject.optString("loginType");
            HashMap<String, String> hashMap = new HashMap<String, String>();
            if (string != null && string.equals("weixin")) {
                String string2 = jsonObject.optString("code");
                String string3 = jsonObject.optString("solnomex");
                ((Map)hashMap).put("code", string2);
                ((Map)hashMap).put("solnomex", string3);
            } else {
                ((Map)hashMap).put("userToken", jsonObject.getString("userToken"));
                ((Map)hashMap).put("solnomex", "solnomex");
            }
            ManweiSDK.setState(this.sdk, SDKState.StateLogined);
            MLSDK.getInstance().onResult(4, "Login success");
            MLSDK.getInstance().onLoginResult(hashMap);
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
            onFailure(0);
        }
    }
    
    @Override
    public final void onFailure(int n) {
        MLSDK.getInstance().onResult(5, "Login fail");
    }
}
