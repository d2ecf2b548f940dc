/*
 * Requests the channel config with an HTTP GET and reports the response body through the callback;
 * an empty body or {} counts as a failure. For a main URL X and channel 12 the request goes to
 * X/v2/config/12 and carries an empty parameter map.
 */
package com.melredor.sdk;

import android.text.TextUtils;
import android.util.Log;

import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.ThirdGetParamsTool;

import java.util.HashMap;

final class FetchConfigRunnable implements Runnable {
   final MLSDK sdk;
   private final MLMethodCallBack callback;

   FetchConfigRunnable(MLSDK sdk, MLMethodCallBack callback) {
      this.sdk = sdk;
      this.callback = callback;
   }

   @Override
   public final void run() {
      String mainUrl = this.sdk.getMainURL();
      // Concatenation turns the channel into a string, whatever type getCurrChannel returns.
      String channel = "" + this.sdk.getCurrChannel();
      String response;
      // an external main URL on the SDK host overrides the configured URL and channel
      if(ThirdGetParamsTool.getExtMainUrl().contains("sdkvendor.example")) {
         mainUrl = ThirdGetParamsTool.getExtMainUrl();
         channel = "" + ThirdGetParamsTool.getExtChannelId();
      }

      response = MLHttpUtils.httpGet(mainUrl + "/v2/config/" + channel, new HashMap());
      Log.d(MLSDK.TAG, "getPackageInfo:" + response);
      if(TextUtils.isEmpty(response) || response.equals("{}")) {
         this.callback.onFail("请求数据失败，请检查参数配置。" + response);
      } else {
         this.callback.onSuccess(response);
      }

   }
}
