/*
 * Posts one game event in the background and returns the response body. The first
 * MLUserExtraData's map gets the access token, is signed with the app key into the X-App-Sign
 * header, and is posted to /gameEvent/ plus its eventName. A missing URL, an empty or missing map,
 * or any exception returns an empty string instead of throwing.
 */
package com.melredor.sdk;

import android.os.AsyncTask;
import android.util.Log;

import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.Map;

final class GameEventTask extends AsyncTask<MLUserExtraData, Void, String> {
   final MLSDK sdk;

   GameEventTask(MLSDK sdk) {
      this.sdk = sdk;
   }

   @Override
   protected final String doInBackground(MLUserExtraData... datas) {
      try {
         String mainUrl = MLSDK.getInstance().getMainURL();
         if(mainUrl != null && !mainUrl.equals("")) {
            // game events are posted to the "gd" host of the main URL
            String eventUrl = mainUrl.replace("://", "://gd");
            if(datas[0].getMapUserExtraData() != null && datas[0].getMapUserExtraData().size() > 0) {
               try {
                  Map extraData = datas[0].getMapUserExtraData();
                  LogUtil.d("提交数据ing...." + (String)extraData.get("roleId"));
                  String eventName = (String)extraData.get("eventName");
                  // The token goes into the map before signing, so the signature covers it.
                  extraData.put("accessToken", MLSDK.getInstance().getAccessToken());
                  Map headerParams = MLHttpUtils.getHeaderParams();
                  headerParams.put("X-App-Sign", MLHttpUtils.Sign(extraData, headerParams, MLSDK.getInstance().getAppKey()));
                  return MLHttpUtils.sendPost(eventUrl + "/gameEvent/" + eventName, extraData, headerParams);
               } catch (Exception e) {
                  LogUtil.d("Exception:" + e.getMessage());
                  return "";
               }
            }
         } else {
            Log.e(MLSDK.TAG, "url is null");
            return "";
         }
      } catch (Exception e) {
         // ignored, an empty result is returned
      }

      return "";
   }
}
