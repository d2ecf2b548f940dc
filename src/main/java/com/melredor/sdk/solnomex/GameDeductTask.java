package com.melredor.sdk.solnomex;

import android.os.AsyncTask;
import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts the bid as source and hands the raw reply, or null, to dealTTData on the UI thread.
 */
final class GameDeductTask extends AsyncTask<Void, Void, String> {
    final ManweiSDK sdk;
    
    /**
     * The constructor is private, so only this class can create the task.
     */
    private GameDeductTask(ManweiSDK manweiSDK) {
        this.sdk = manweiSDK;
    }
    
    @Override
    protected final void onPostExecute(String o) {
        this.sdk.dealTTData(o);
    }
    
    @Override
    protected final String doInBackground(Void... array) {
        try {
            final HashMap<String, String> hashMap = new HashMap<String, String>();
            ((Map)hashMap).put("source", MLSDK.getInstance().getBid());
            final HashMap<String, String> hashMap2 = new HashMap<String, String>();
            Log.d(ManweiSDK.getTag(this.sdk), "doInBackground\uff1a" + MLSDK.getInstance().getBid());
            final String mainURL = MLSDK.getInstance().getMainURL();
            // A null base URL skips the request, and dealTTData gets null.
            if (mainURL == null) {
                return null;
            }
            final String sendPost = MLHttpUtils.sendPost(new StringBuilder().append(mainURL).append("/Adm/IData/GameDeduct/GameDeductAPI").toString(), hashMap, hashMap2);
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
