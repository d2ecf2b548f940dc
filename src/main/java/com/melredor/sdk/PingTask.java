/*
 * Sends a role heartbeat to the /gameEvent/Ping endpoint in the background and passes the response
 * to the SDK's http_Ping. It needs the SDK's userExtraData: role and server values come from that
 * object's parameter map, and age comes from the cache. The URL host gets a "gd" prefix, and the
 * request is signed with whichever app key was chosen.
 */
package com.melredor.sdk;

import android.os.AsyncTask;
import android.util.Log;

import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.ThirdGetParamsTool;

import java.util.HashMap;
import java.util.Map;

final class PingTask extends AsyncTask<String, Integer, String> {
    PingTask(MLSDK sdk) {
        super();
        this.sdk = sdk;
    }

    private final MLSDK sdk;

    protected final String doInBackground(String... params) {
        Log.d("MLSDK", " =================The Ping============ ");
        try {
            if (sdk.userExtraData == null) {
                return "";
            }
            String mainURL = MLSDK.getInstance().getMainURL();
            Map headerParams = MLHttpUtils.getHeaderParams();
            Map postparams = new HashMap();
            String appkey = MLSDK.getInstance().getAppKey();
            String ext_accessToken = sdk.getCache("ext_accessToken");
            // When an external SDK is present and the cached ext_accessToken is non-empty, the
            // external main URL, app key and token replace the SDK's own. Otherwise the SDK's
            // access token is used.
            if (ThirdGetParamsTool.isContainExtSdk() && ext_accessToken != null && ext_accessToken.length() > 0) {
                mainURL = ThirdGetParamsTool.getExtMainUrl();
                appkey = ThirdGetParamsTool.getExtAppkey();
                postparams.put("accessToken", ext_accessToken);

                Log.d(MLSDK.TAG, "use ext_accessToken");
            } else {
                postparams.put("accessToken", sdk.getAccessToken());
            }

            mainURL = mainURL.replace("://", "://gd");

            postparams.put("roleId", sdk.userExtraData.getMapUserExtraData().get("roleId"));
            String cachedAge = sdk.getCache("age");
            // An empty cached age is sent as "-1".
            String age = cachedAge.equals("") ? "-1" : cachedAge;
            postparams.put("age", age);
            postparams.put("roleName", sdk.userExtraData.getMapUserExtraData().get("roleName"));
            postparams.put("serverId", sdk.userExtraData.getMapUserExtraData().get("serverId"));
            postparams.put("serverName", sdk.userExtraData.getMapUserExtraData().get("serverName"));

            String sign = MLHttpUtils.Sign(postparams, headerParams, appkey);
            headerParams.put("X-App-Sign", sign);
            String result = MLHttpUtils.sendPost(mainURL + "/gameEvent/Ping", postparams, headerParams);
            // A null response, a missing userExtraData and any exception all yield an empty string
            // for http_Ping.
            if (result != null) {
                Log.d("MLSDK", " The Ping result is " + result);
                return result;
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    protected final void onPostExecute(String result) {
        this.sdk.http_Ping(result);
    }
}
