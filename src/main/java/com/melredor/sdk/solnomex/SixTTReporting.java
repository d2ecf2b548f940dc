/*
 * Posts MLSDK's access token to the tfuserdata path under the main URL on a background thread to
 * fetch the logged-in user's data. The raw reply, or null when the URL is missing or the request
 * throws, goes to ManweiSDK.dealSixTTData on the main thread, which caches its Charge value.
 */
package com.melredor.sdk.solnomex;

import android.os.AsyncTask;
import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

 class SixTTReporting extends AsyncTask<Void, Void, String> {

	 final ManweiSDK sdk;

    SixTTReporting(ManweiSDK sdk) {
        this.sdk = sdk;
    }
    @Override
    protected String doInBackground(Void... params) {
        String reData = null;
        try {
            Map dataMap = new HashMap();
            dataMap.put("accessToken", MLSDK.getInstance().getAccessToken());
            Map heades = new HashMap();
		 		
			   	/*调用服务器接口*/
		        String url = MLSDK.getInstance().getMainURL();
		       	if(url==null){
		       		return null;
		       	}
				reData = MLHttpUtils.sendPost(url+"/Adm/IData/API/tfuserdata", dataMap, heades);
				Log.d(sdk.TAG,reData);
			   
        } catch (Exception e) {
            Log.e(sdk.TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            // Any failure becomes null, which dealSixTTData ignores.
            reData = null;
        }
        return reData;
    }
    @Override
    protected void onPostExecute(String result) {
        sdk.dealSixTTData(result);
    }
}
