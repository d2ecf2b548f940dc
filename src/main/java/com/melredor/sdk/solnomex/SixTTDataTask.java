package com.melredor.sdk.solnomex;

import android.os.AsyncTask;
import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts the access token and hands the raw reply, or null, to dealSixTTData on the UI thread.
 */
final class SixTTDataTask extends AsyncTask<Void, Void, String> {
    final ManweiSDK sdk;
    
    SixTTDataTask(ManweiSDK manweiSDK) {
        this.sdk = manweiSDK;
    }
    
    @Override
    protected final void onPostExecute(String o) {
        this.sdk.dealSixTTData(o);
    }
    
    @Override
    protected final String doInBackground(Void... array) {
        try {
            final HashMap<String, String> hashMap = new HashMap<String, String>();
            ((Map)hashMap).put("accessToken", MLSDK.getInstance().getAccessToken());
            final HashMap<String, String> hashMap2 = new HashMap<String, String>();
            final String mainURL = MLSDK.getInstance().getMainURL();
            // A null base URL skips the request; dealSixTTData must accept null.
            if (mainURL == null) {
                return null;
            }
            final String sendPost = MLHttpUtils.sendPost(new StringBuilder().append(mainURL).append("/Adm/IData/API/tfuserdata").toString(), hashMap, hashMap2);
            Log.d(ManweiSDK.getTag(this.sdk), sendPost);
            return sendPost;
        }
        catch (Exception ex) {
            Log.e(ManweiSDK.getTag(this.sdk), String.valueOf(ex.getMessage()));
            ex.printStackTrace();
            return null;
        }
    }
}
