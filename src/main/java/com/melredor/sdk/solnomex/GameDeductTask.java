/*
 * Background request that posts the MLSDK bid as "source" to the GameDeductAPI path under the main
 * URL. It hands the raw reply to ManweiSDK.dealTTData on the UI thread. doInBackground returns
 * null when no main URL is set or when any exception occurs, so dealTTData can receive null.
 */
package com.melredor.sdk.solnomex;

import android.os.AsyncTask;
import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;

final class GameDeductTask extends AsyncTask<Void, Void, String> {
    final ManweiSDK sdk;
    
    private GameDeductTask(ManweiSDK manweiSDK) {
        this.sdk = manweiSDK;
    }
    
    @Override
    protected final void onPostExecute(String result) {
        this.sdk.dealTTData(result);
    }
    
    @Override
    protected final String doInBackground(Void... params) {
        try {
            final HashMap<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("source", MLSDK.getInstance().getBid());
            // Headers stay empty; unlike the order check, this request carries no signature.
            final HashMap<String, String> headers = new HashMap<String, String>();
            Log.d(ManweiSDK.getTag(this.sdk), "doInBackground\uff1a" + MLSDK.getInstance().getBid());
            final String mainURL = MLSDK.getInstance().getMainURL();
            if (mainURL == null) {
                return null;
            }
            final String response = MLHttpUtils.sendPost(mainURL + "/Adm/IData/GameDeduct/GameDeductAPI", dataMap, headers);
            Log.d(ManweiSDK.getTag(this.sdk), response);
            return response;
        }
        catch (Exception ex) {
            // String.valueOf turns a null exception message into text before logging.
            Log.e(ManweiSDK.getTag(this.sdk), String.valueOf(ex.getMessage()));
            ex.printStackTrace();
            return null;
        }
    }
}
