/*
 * Posts the current bid as source to the GameDeductAPI path under MLSDK's main URL, with no
 * headers, on a background thread. The raw reply, or null when the URL is missing or the request
 * throws, goes to ManweiSDK.dealTTData on the main thread, which reads its IsDeduct flag and
 * caches the answer.
 */
package com.melredor.sdk.solnomex;

import android.os.AsyncTask;
import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

class RequestTTReporting extends AsyncTask<Void, Void, String> {

	 final ManweiSDK sdk;

    RequestTTReporting(ManweiSDK sdk) {
        this.sdk = sdk;
    }
    @Override
    protected String doInBackground(Void... params) {
        String reData = null;
        try {
            Map dataMap = new HashMap();
            dataMap.put("source", MLSDK.getInstance().getBid());
            Map heades = new HashMap();

		 		Log.d(sdk.TAG,"doInBackground："+MLSDK.getInstance().getBid());
			   	/*调用服务器接口*/
		        String url = MLSDK.getInstance().getMainURL();
		       	// With no main URL the request is skipped, and dealTTData returns at once on the
		       	// null.
		       	if(url==null){
		       		return null;
		       	}
				reData = MLHttpUtils.sendPost(url+"/Adm/IData/GameDeduct/GameDeductAPI",dataMap, heades);
				Log.d(sdk.TAG,reData);
			   
        } catch (Exception e) {
            Log.e(sdk.TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            reData = null;
        }
        return reData;
    }
    @Override
    protected void onPostExecute(String result) {
        sdk.dealTTData(result);
    }
}
