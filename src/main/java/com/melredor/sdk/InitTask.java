/*
 * Sends the signed init request to the main URL's /v2/Init endpoint in the background and passes
 * the raw response to the SDK's postInit on the UI thread. The body carries only the channel id.
 * Device identifiers, package, OS, network and visit count travel as X-App-* headers. Both maps
 * are signed with the app key, and the signature is added as X-App-Sign last.
 */
package com.melredor.sdk;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

final class InitTask extends AsyncTask<Void, Integer, String> {
    InitTask(MLSDK sdk) {
        super();
        this.sdk = sdk;
    }

    private final MLSDK sdk;

    protected final String doInBackground(Void... params) {
        try {
            String url = MLSDK.getInstance().getMainURL();
            // An empty main URL skips the request and yields an empty string, while failures
            // caught below yield null, so postInit receives either one.
            if (url.equals("")) {
                Log.e("SDK : ", "url is null");
                return "";
            }

            Map postparams = new HashMap();
            postparams.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));

            Map headerParams = new HashMap();
            String deviceID = "X-App-OAID";
            String deviceIDValue = "";
            String channel = Integer.toString(MLSDK.getInstance().getCurrChannel());
            // The last two decimal digits of the channel choose the ID header; for example,
            // channel 10233 gives tid 33. A channel with fewer than two digits makes substring
            // throw, and that ends in the null result.
            int tid = Integer.valueOf(channel.substring(channel.length() - 2, channel.length()));
            // 渠道号末两位为33或海外渠道时使用广告ID，否则使用OAID
            if (tid == 33 || MLSDK.getInstance().isOverseasChannel()) {
                deviceID = "X-App-AdvId";
                deviceIDValue = sdk.getAdVertisingID(sdk.activity);
            } else {
                deviceIDValue = sdk.getOAID();
            }
            headerParams.put(deviceID, deviceIDValue);
            Log.d(MLSDK.TAG, "OAID:" + sdk.getOAID());
            headerParams.put("X-App-AndroidId", MLSDKTools.getAndroidID(sdk.activity));
            headerParams.put("X-App-MAC", MLSDKTools.getMac());
            headerParams.put("X-App-DeviceId", sdk.getImei(sdk.activity));
            headerParams.put("X-App-DeviceModel", Build.MODEL);
            Log.d(MLSDK.TAG, "BID:" + sdk.getCurrChannelBid());
            headerParams.put("X-App-PackId", MLSDK.getInstance().getCurrChannelBid());
            headerParams.put("X-App-OS", "Android");
            headerParams.put("X-App-Vists", String.valueOf(sdk.getVists()));
            headerParams.put("X-App-OSVersion", Build.VERSION.RELEASE);
            headerParams.put("X-App-NetType", MLSDKTools.GetNetworkType(sdk.activity));
            headerParams.put("X-App-IMEI", sdk.getImei(sdk.activity));
            headerParams.put("X-App-BId", MLSDKTools.getPackageName(sdk.activity));
            // requestTime is stored on the SDK just before the timestamp header is built.
            sdk.requestTime = System.currentTimeMillis();
            headerParams.put("X-App-Time", Long.toString(System.currentTimeMillis()));

            String sign = MLHttpUtils.Sign(postparams, headerParams, MLSDK.getInstance().getAppKey());

            headerParams.put("X-App-Sign", sign);
            String result = MLHttpUtils.sendPost(url + "/v2/Init", postparams, headerParams);
            Log.d(MLSDK.TAG, result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected final void onPostExecute(String result) {
        this.sdk.postInit(result);
    }
}
