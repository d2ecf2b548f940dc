/*
 * Sends a channel login to the server's VerifyChannel endpoint and turns the JSON reply into an
 * SLGameToken. auth builds body parameters from the caller's map and headers describing the
 * device, signs both, posts them, and then hands the reply to parseAuthResult. When the reply
 * state is 200, parseAuthResult forwards the data object to the plugins that accept loginResponse,
 * caches the tokens and ids under keys tied to the current channel, and returns a success token.
 * An empty reply, another state, a JSON error or any exception in auth all yield a failure token,
 * so callers only need isSuc().
 */
package com.lorrato.sdk.verify;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lorrato.SLGameSDK;
import com.lorrato.SLGameUser;
import com.lorrato.sdk.SLSDK;
import com.lorrato.sdk.SLSDKTools;
import com.lorrato.sdk.plugin.SLDataReport;
import com.lorrato.sdk.utils.SLHttpUtils;
import com.lorrato.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SLGameVerify {
	/**
    *解析auth结果
    */
	private static SLGameToken parseAuthResult(String result) {
        // A null or empty reply returns a failure token without any parsing.
        if (result == null || TextUtils.isEmpty(result)) {
            return new SLGameToken();
        }
        try {
            JSONObject json = new JSONObject(result);
            // getInt throws JSONException when "result" is missing or not numeric; the catch below
            // turns that into a failure token.
            int state = json.getInt("result");
            if (state != 200) {
                Log.d("SDK", "auth failed. the state is " + state);
                String mesg = json.optString("msg");
                // optString gives "" for a missing msg, so a tip appears only when the server sent
                // real text.
                if (mesg != null && mesg.length() > 0) {
                    SLSDK.getInstance().showTip(mesg);
                }
                return new SLGameToken();
            }
            // From here on, json is the "data" object, and a missing "data" throws, which leads to
            // a failure token.
            json = json.getJSONObject("data");
            if(SLGameUser.getInstance().isSupport("loginResponse")) {
                SLGameUser.getInstance().loginResponse(json.toString());
            }
            if(SLDataReport.getInstance().isSupport("loginResponse")) {
                SLDataReport.getInstance().loginResponse(json.toString());
            }

            String slrefreshkey = json.optString("refreshToken");
            // The cache is written only for a non-empty refresh token, so any earlier cached value
            // survives otherwise.
            if (!StringUtils.isNullorEmpty( slrefreshkey))
            {
                SLSDK.getInstance().setCache("SLRefreshToken", slrefreshkey);
            }
            // Absent flags default to 0, and to false for bindPhoneFlag.
            int realNameFlag = json.optInt("realNameFlag");
            int guestFlag =  json.optInt("guestFlag");
            boolean bindUserFlag = json.optBoolean("bindPhoneFlag");
            Map extData = new HashMap();
            if(json.optJSONObject("extData") != null){
                JSONObject ext = json.getJSONObject("extData");
                Iterator it = ext.keys();
                while (it.hasNext()) {
                    String key = it.next().toString();
                    // Every value is stored as a string, so {"channelId":5} becomes "channelId" ->
                    // "5".
                    extData.put(key, ext.optString(key));
                }
            }

            SLSDK.getInstance().setAccessToken(json.optString("accessToken"));

            // Each key ends with "@" plus the current channel, so channel 1033 gives
            // "userInfo.userId@1033"; a failure here is swallowed and the token is still returned.
            try {
                SLSDK.getInstance().setCache("userInfo.accessToken@" + SLSDK.getInstance().getCurrChannel(), json.optString("accessToken"));
                SLSDK.getInstance().setCache("userInfo.userId@" + SLSDK.getInstance().getCurrChannel(), json.optString("userId"));
                SLSDK.getInstance().setCache("userInfo.chUserId@" + SLSDK.getInstance().getCurrChannel(), json.optString("chUserId"));
                JSONObject ext = json.optJSONObject("extData");
                if(ext != null){
                    SLSDK.getInstance().setCache("childId@" + SLSDK.getInstance().getCurrChannel(), ext.optString("channelId"));
                }else {
                    // This overwrites childId with "" so that a value cached by an earlier login
                    // with extData does not remain.
                    SLSDK.getInstance().setCache("childId@" + SLSDK.getInstance().getCurrChannel(), "");
                }
            } catch (Exception e) {
                
            }
            // The extension argument is the extData object as JSON text, or "" when it is absent.
            SLGameToken slToken = new SLGameToken(json.optString("userId"),
            		json.optString("chUserId"), json.optString("userToken"), json.optString("extData"),  realNameFlag,    guestFlag, extData);
            slToken.setBindUserFlag(bindUserFlag);
            return slToken;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This line is reached only after a JSONException.
        return new SLGameToken();
    }
    
	public static SLGameToken auth(Map args) {
        try {
            Activity context = SLGameSDK.getInstance().getContext();
            Map urlParam = new HashMap();
            // channelId is always sent, as a decimal string.
            urlParam.put("channelId", SLSDK.getInstance().getCurrChannel() + "");
            for (Map.Entry entry : ((Set<Map.Entry>)args.entrySet())) {
                // Only non-empty values are sent, each under "ch_" plus its key, so "token" is
                // sent as "ch_token"; a value that is not a String throws ClassCastException,
                // which the outer catch turns into a failure token.
                if (entry.getValue() != null && ((String) entry.getValue()).length() > 0) {
                    urlParam.put("ch_" + (String) entry.getKey(), entry.getValue());
                }
            }
            Map mapHead = new HashMap();
            mapHead.put("X-App-IMEI",  SLSDK.getInstance().getImei( context));
            mapHead.put("X-App-AndroidId",  SLSDKTools.getAndroidID( SLSDK.getInstance().getContext()));

            mapHead.put("X-App-MAC",  SLSDKTools.getMac());

            mapHead.put("X-App-DeviceId", SLSDK.getInstance().getImei( context));
            mapHead.put("X-App-DeviceModel", android.os.Build.MODEL);

            mapHead.put("X-App-PackId", SLSDK.getInstance().getCurrChannelBid());

            mapHead.put("X-App-OAID", SLSDK.getInstance().getOAID());
            mapHead.put("X-App-OS", "Android");
            mapHead.put("X-App-OSVersion", android.os.Build.VERSION.RELEASE);
            mapHead.put("X-App-NetType", SLSDKTools.GetNetworkType( SLSDK.getInstance().getContext()));
            // The value is local epoch milliseconds plus SLSDK's getCurTime(), sent as a decimal
            // string.
            mapHead.put("X-App-Time", (System.currentTimeMillis() + SLSDK.getInstance().getCurTime())+"");
            mapHead.put("X-App-Vists", SLSDK.getInstance().getVists()+"");
            mapHead.put("X-App-ExtInfo", SLSDK.getInstance().getExtInfo());
            String channelStr = Integer.toString(SLSDK.getInstance().getCurrChannel());
            // This takes the last two digits of the channel id, so 1033 gives "33"; a one-digit id
            // makes substring throw, and auth then returns a failure token.
            String channelSuffix = channelStr.substring(channelStr.length() - 2, channelStr.length());
            Log.e("hwchannle", channelSuffix);
            // The advertising id header is added only when the suffix is 33.
            if(Integer.valueOf(channelSuffix)==33){
                mapHead.put("X-App-AdvId", SLSDK.getInstance().getAdVertisingID(context));
            }
            // Sign receives both maps only after every other header is in place, so a header added
            // after this line would not be passed to it.
            mapHead.put("X-App-Sign", SLHttpUtils.Sign(urlParam, mapHead, SLSDK.getInstance().getAppKey()));
            String result = SLHttpUtils.sendPost(SLSDK.getInstance().getMainURL() + "/v2/User/VerifyChannel", urlParam, mapHead);
            Log.d("SDK", "The response is " + result);
            return parseAuthResult(result);
        } catch (Exception ex) {
            ex.printStackTrace();
            return new SLGameToken();
        }
    }
}
