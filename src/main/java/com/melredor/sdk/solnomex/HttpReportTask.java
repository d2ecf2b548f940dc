/*
 * Posts an SDK report or a pay callback in the background and handles the reply on the main
 * thread. When isContainTouTiao is set, a 2xx reply stores extData in ManweiSDK.extCache, which
 * later requests copy in. A 200 reply with a positive amount also starts a second task in callback
 * mode and reports the pay amount.
 */
package com.melredor.sdk.solnomex;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class HttpReportTask extends AsyncTask<Map, Void, String>  {
	private SharedPreferences mpreferences;
	private final String requestReportUrl = "https://api.example/v1/ping";
	private final String requestCallBackUrl = "https://api.example/v1/api/callback/";
	/**
	 * After a non-200 reply, retries up to 5 more times, waiting 8 s after each failure, so it can
	 * block about 40 s. An unparseable reply counts as a failed try.
	 */
	public void dealCallBackResponse(String url, Map reqMap, Map headers) {
		String response = MLHttpUtils.sendPost(url, reqMap, headers);
		JSONObject jsonObject;
		int result = 0;
		// A transport error ("sdkerror...") or an unparseable reply counts as a failed try.
		try {
			jsonObject = new JSONObject(response);
			result = jsonObject.optInt("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only exactly 200 counts as success; a 2xx such as 201 still triggers the retries.
		if (result != 200) {
			for(int i=0;i<5;i++){
				response = MLHttpUtils.sendPost(url, reqMap, headers);
				try {
					jsonObject = new JSONObject(response);
					result = jsonObject.optInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
					result = 0;
				}
				if(result == 200){
					return;
				}else{
					try {
						Thread.sleep(8000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	/**
	 * Reads only args[0]. Its "cmd" picks the request: "callback", "paySuc", or anything else
	 * (including no cmd) for a plain report.
	 */
	protected String doInBackground(Map... args) {
		String result = "";
		Map params = args[0];
		Map request = new HashMap();
		HashMap header = new HashMap();
		
		try {
			
			// Copies each cached entry with a non-empty String value; null and "" values are
			// skipped. Nothing is copied while MLSDK has no context.
			if(MLSDK.getInstance().getContext() != null && ManweiSDK.extCache != null)
			{
				Iterator iter = ManweiSDK.extCache.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					String val = entry.getValue()==null?"":(String)entry.getValue();
					if(val.length()>0){
						request.put(entry.getKey(),entry.getValue());
					}
				}
			}
			// Posts to the callback base URL plus recordId (recordId "42" gives .../callback/42)
			// and returns "", which http_Report ignores. Putting ext_orderId after the cache copy
			// overrides any cached ext_orderId.
			if(params != null && params.get("cmd") != null && ((String) params.get("cmd")).equals("callback"))
			{
				String callBackUrl = requestCallBackUrl+((String) params.get("recordId"));
				request.put("ext_orderId",(String) params.get("orderId"));
				request.put("state","1");
				dealCallBackResponse(callBackUrl, request, header);
				return result;
			}
			request.put("userId", ManweiSDK.channel_UserId);
			request.put("channelId", MLSDK.getInstance().getCurrChannel()+"");
			request.put("bid", MLSDK.getInstance().getBid());
			request.put("optTime", System.currentTimeMillis()+"");
			
			// For pay success, amount and orderId are added on top of the standard fields.
			if(params != null && params.get("cmd") != null && ((String) params.get("cmd")).equals("paySuc"))
			{	
				request.put("amount", (String) params.get("amount"));
				request.put("orderId", (String) params.get("orderId"));
			}
			result = MLHttpUtils.sendPost(requestReportUrl, request, header);
			if(result != null) {
				LogUtil.d(" The auth result is "+result);
				return result;
			}
			// Any exception is only printed and "" is returned, which http_Report ignores.
			return "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
		
	/**
	 * A missing or non-integer "result" makes getInt throw JSONException, which is swallowed, so
	 * such a reply changes nothing.
	 */
	public void http_Report(String result) {

		if (result == null || result.isEmpty() || result.startsWith("sdkerror")) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			int ret = jsonObject.getInt("result");
			if (199 < ret && ret < 300) {
				JSONObject dataJson = jsonObject.optJSONObject("data");
				JSONObject extDataJson = jsonObject.optJSONObject("extData");
				if (ManweiSDK.isContainTouTiao) {
					ManweiSDK.isServcePayReport = true;
					HttpReportTask callbackTask = new HttpReportTask();
					Map callbackParams = new HashMap();
					callbackParams.put("cmd", "callback");
					Log.d("test001","extData1:"+extDataJson);
					// Each extData key is cached with an "ext_" prefix; {"a":"x"} stores ext_a =
					// "x", which the next doInBackground sends.
					if(extDataJson != null){
						Iterator<?> it = extDataJson.keys();
						while (it.hasNext()) {
						    String key = it.next().toString();
						    String val = extDataJson.optString(key);
							ManweiSDK.extCache.put("ext_"+key,val);
							Log.d("test001","extData:"+extDataJson.toString());
						}
					}
					
					// A 2xx other than 200, such as 204, stops here once extData is cached.
					if(ret != 200){
						ManweiSDK.isServcePayReport = true;
						return;
					}
					// optInt gives 0 for a missing amount, so no callback or pay report is made
					// unless the amount is positive.
					if(dataJson != null && dataJson.optInt("amount") > 0){
						callbackParams.put("recordId", dataJson.optString("recordId"));
						callbackParams.put("orderId", dataJson.optString("orderId"));
						callbackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, callbackParams);
						JSONObject payData = new JSONObject();
						payData.put("amount",dataJson.optInt("amount"));
						Log.e("test","price:"+dataJson.optInt("amount"));
						ManweiSDK.getInstance().ReportPay(payData);
					}
				}
			}
		} catch (JSONException e) {
		}
	}
	
	/**
	 * AsyncTask runs this on the main thread, so the cache updates and ReportPay happen there.
	 */
	@Override
	protected void onPostExecute(String result) {
		http_Report(result);
	}
}
