/*
 * Builds and sends the SDK's signed init request off the main thread, then hands the raw reply to
 * SLSDK.postInit on the main thread. doInBackground gathers the channel, URL, device identifiers
 * and app key from the SLSDK singleton and from the sdk it was given. It signs the body and
 * headers with SLHttpUtils.Sign and posts them to the main URL plus "/v2/Init". Any exception
 * along the way yields null, which postInit reports as a timeout.
 */
package com.lorrato.sdk;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.lorrato.sdk.utils.SLHttpUtils;

import java.util.HashMap;
import java.util.Map;

public class HttpTask extends AsyncTask<Void, Void, String> {
    /**
     * The SDK that supplies the context for device lookups and receives the reply in
     * onPostExecute; its context must already be set by init, since several header values read it.
     */
    final SLSDK sdk;
    public HttpTask(SLSDK sdk) {
        super();
        this.sdk = sdk;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            Log.d("Init url", "doInBackground");
            String url = SLSDK.getInstance().getMainURL();
            // An empty URL is only logged; the request is still built and sent to the path
            // "/v2/Init" alone.
            if (url.equals("")) {
                Log.e("SDK : ", "url is null");
            }
            Map<String, String> body = new HashMap<String, String>();
            String channelstr = Integer.toString(SLSDK.getInstance().getCurrChannel());
            // Last two digits of the channel number; for example, channel 1000133 gives "33". A
            // channel with fewer than two digits, such as 0, makes substring throw, and the catch
            // returns null.
            String childchnnel = channelstr.substring(channelstr.length() - 2,channelstr.length());
            body.put("channelId", Integer.toString(SLSDK.getInstance().getCurrChannel()));

            Map<String, String> header = new HashMap<String, String>();
            header.put("X-App-IMEI", sdk.getImei(sdk.context));
            header.put("X-App-AndroidId", SLSDKTools.getAndroidID(sdk.context));
            header.put("X-App-MAC", SLSDKTools.getMac());
            header.put("X-App-DeviceId", sdk.getImei(sdk.context));
            header.put("X-App-OAID", SLSDK.getInstance().getOAID());
            header.put("X-App-DeviceModel", Build.MODEL);
            Log.d(SLSDK.TAG,"BID:SL" + "："+sdk.getCurrChannelBid());
            header.put("X-App-PackId", SLSDK.getInstance().getCurrChannelBid());
            header.put("X-App-BId", SLSDK.getInstance().getPackageName());
            header.put("X-App-OS", "Android");
            header.put("X-App-Vists", sdk.getVists() + "");
            header.put("X-App-OSVersion", Build.VERSION.RELEASE);
            header.put("X-App-NetType", SLSDKTools.GetNetworkType(sdk.context));
            // Only channels whose last two digits equal 33 send the advertising id header.
            if(Integer.valueOf(childchnnel) == 33){
                header.put("X-App-AdvId",sdk.getAdVertisingID(sdk.context));
            }

            Log.d("Init bid", SLSDK.getInstance().getCurrChannelBid());
            // The start time is kept on the sdk so that postInit can subtract it from the server
            // time to get curTime.
            sdk.requestStartTime = System.currentTimeMillis();
            header.put("X-App-Time", Long.toString(System.currentTimeMillis()));
            // The signature covers the body and every header added so far, including X-App-Time,
            // so X-App-Sign has to be added after all the others.
            String sign = SLHttpUtils.Sign(body, header, SLSDK.getInstance().getAppKey());
            header.put("X-App-Sign", sign);
            Log.d("Init sign", sign);
            String result = SLHttpUtils.sendPost(url + "/v2/Init", body, header);
            Log.d("Init", result);
            return result;
        } catch (Exception e) {
            Log.e(SLSDK.TAG, e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread; a null result from the catch is passed through unchanged.
        sdk.postInit(result);
    }
}
