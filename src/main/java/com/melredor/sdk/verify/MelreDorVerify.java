/*
 * Verifies a channel login with the server and turns the reply into a MelreDorToken. auth prefixes
 * each non-empty login entry with ch_, adds the current channel id, signs the parameters into an
 * X-App-Sign header and posts them. parseLoginResult checks for result 200, passes the data object
 * to supporting plugins, refreshes the guest and per-channel user caches and the SDK access token,
 * and builds the token. An empty reply, a non-200 result, a JSON error or any exception in auth
 * gives a failed token.
 */
package com.melredor.sdk.verify;

import android.text.TextUtils;
import android.util.Log;

import com.melredor.MelreDorSDK;
import com.melredor.MelreDorUser;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.plugin.MLDataReport;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MelreDorVerify {

	private static MelreDorToken parseLoginResult(String backStr) {
		// An empty reply returns a failed token before any cache is touched.
		if (backStr == null || TextUtils.isEmpty(backStr)) {
			return new MelreDorToken();
		}
		try {
		JSONObject json = new JSONObject(backStr);
		// getInt throws if result is missing or not numeric; the catch below turns that into a
		// failed token.
		int status = json.getInt("result");
		if (status != 200) {
			Log.d("MLSDK", "auth failed. the state is " + status);
			// optString gives an empty string when msg is absent, so a tip appears only when the
			// server sent text.
			String msg = json.optString("msg");
			if (msg!=null&&msg.length()>0) {
				MLSDK.getInstance().showTips(msg);
			}
			return new MelreDorToken();
		}
		
		
		// A missing data object throws here, so a 200 reply without data still fails.
		JSONObject jsd  = json.getJSONObject("data");

		// Plugins receive the raw data JSON before any cache is written.
		if(MelreDorUser.getInstance().isSupport("loginResponse")){
			MelreDorUser.getInstance().loginResponse(jsd.toString());
		}

		if(MLDataReport.getInstance().isSupport("loginResponse")){
			MLDataReport.getInstance().loginResponse(jsd.toString());
		}
		
		// optInt returns 0 when a field is missing, so an absent guestFlag counts as a non-guest
		// login.
		int realNameFlag= jsd.optInt("realNameFlag");		
		int guestFlag = jsd.optInt("guestFlag");		
		
		Map loginDataMap = new HashMap();
		// An extData key named LoginSuc would overwrite this entry in the loop below.
		loginDataMap.put("LoginSuc", jsd.toString());
		// Only an extData object is read; a missing, null or plain string extData skips the block.
		if(jsd.optJSONObject("extData") != null){
		JSONObject exData = jsd.getJSONObject("extData");
		
		String cId = exData.optString("channelId");
		if(cId!=null && cId.length()>0){
		MLSDK.getInstance().setCache("childId@"+MLSDK.getInstance().getCurrChannel(), cId);
		}
		
		 Iterator it = exData.keys();
		    // 遍历jsonObject数据，添加到Map对象
		    
		    while (it.hasNext()) {
		        String key = String.valueOf(it.next());
		        // Every value is stored as a string; a nested object such as {"a":1} is stored as
		        // its JSON text.
		        String value = exData.optString(key);
		        loginDataMap.put(key, value);
		    }
		}
		
		// Only guestFlag 1 keeps the access token cached; any other value clears it.
		if(guestFlag==1){
			//游客账号登陆
			MLSDK.getInstance().setCache("accessToken",jsd.optString("accessToken"));
			MLSDK.getInstance().setCache("guestFlag","1");
		}else{
			MLSDK.getInstance().setCache("accessToken","");
			MLSDK.getInstance().setCache("guestFlag","0");
		}
		
	
        // Failures here are swallowed; a login without an extData object clears the cached childId.
        try {
			// Each key ends in @ plus the current channel, so each channel keeps its own user
			// info.
			MLSDK.getInstance().setCache("userInfo.accessToken"+"@"+MLSDK.getInstance().getCurrChannel(),jsd.optString("accessToken"));
			MLSDK.getInstance().setCache("userInfo.userId"+"@"+MLSDK.getInstance().getCurrChannel(),jsd.optString("userId"));
			MLSDK.getInstance().setCache("userInfo.chUserId"+"@"+MLSDK.getInstance().getCurrChannel(),jsd.optString("chUserId"));
			JSONObject exData = jsd.optJSONObject("extData");
			
			String cId = "";
			if(exData != null){
			cId=exData.optString("channelId");
			MLSDK.getInstance().setCache("childId"+"@"+MLSDK.getInstance().getCurrChannel(),cId);
			}else{
			MLSDK.getInstance().setCache("childId"+"@"+MLSDK.getInstance().getCurrChannel(),"");	
			}
			Log.d("mlcore", "test:"+MLSDK.getInstance().getCache("mlcore@channelId"));
		} catch (Exception e) {
		}
		MLSDK.getInstance().setAccessToken(jsd.optString("accessToken"));
		boolean bindPhoneFlag = jsd.optBoolean("bindPhoneFlag");
	
		// chUserId becomes sdkUserID, and extData becomes the extension text, which is empty when
		// absent.
		MelreDorToken melredorToken = new MelreDorToken(
			    jsd.optString("userId"), 
			    jsd.optString("chUserId"), 
			    jsd.optString("userToken"),
			    jsd.optString("extData"),realNameFlag,guestFlag,loginDataMap);
		melredorToken.setBindUserFlag(bindPhoneFlag);
		return melredorToken;
		} catch (JSONException e) {
			e.printStackTrace();
			return new MelreDorToken();
		}
	}

	public static MelreDorToken auth(Map loginData) {
		try {
		MelreDorSDK.getInstance().getContext();

		Map map = new HashMap();
		map.put("channelId", ""+MLSDK.getInstance().getCurrChannel());
		// The cast assumes String values; a non-String value throws and the outer catch returns a
		// failed token. For example, {uid:"42", sid:""} becomes channelId plus ch_uid=42, and sid
		// is dropped.
		for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) loginData
				.entrySet()) {
			if (entry.getValue() != null && entry.getValue().length() > 0)
				map.put("ch_" + entry.getKey(), entry.getValue());
		}
		
		Map header = MLHttpUtils.getHeaderParams();
		// The signature covers the parameters and the headers before X-App-Sign itself is added.
		String xAppSign= MLHttpUtils.Sign(map, header,MLSDK.getInstance().getAppKey());
		header.put("X-App-Sign", xAppSign) ;
		String backStr = MLHttpUtils.sendPost(MLSDK.getInstance().getMainURL() + "/v2/User/VerifyChannel", map,header);
		return parseLoginResult(backStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new MelreDorToken();
	
	}
}
