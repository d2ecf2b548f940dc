/*
 * Background request that posts the MLSDK access token to the tfuserdata path under the main URL.
 * It passes the raw reply to ManweiSDK.dealSixTTData on the UI thread. A missing main URL or any
 * exception yields null, which dealSixTTData then receives.
 */
package com.melredor.sdk.solnomex;

import android.os.AsyncTask;
import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;

final class SixTTDataTask extends AsyncTask<Void, Void, String> {
    final ManweiSDK sdk;
    
    SixTTDataTask(ManweiSDK manweiSDK) {
        this.sdk = manweiSDK;
    }
    
    @Override
    protected final void onPostExecute(String result) {
        this.sdk.dealSixTTData(result);
    }
    
    @Override
    protected final String doInBackground(Void... params) {
        try {
            final HashMap<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("accessToken", MLSDK.getInstance().getAccessToken());
            // Headers are sent empty and the body carries no signature.
            final HashMap<String, String> headers = new HashMap<String, String>();
            final String mainURL = MLSDK.getInstance().getMainURL();
            if (mainURL == null) {
                return null;
            }
            final String response = MLHttpUtils.sendPost(mainURL + "/Adm/IData/API/tfuserdata", dataMap, headers);
            Log.d(ManweiSDK.getTag(this.sdk), response);
            return response;
        }
        catch (Exception ex) {
            Log.e(ManweiSDK.getTag(this.sdk), String.valueOf(ex.getMessage()));
            ex.printStackTrace();
            return null;
        }
    }
}
