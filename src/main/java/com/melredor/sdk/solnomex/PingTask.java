/*
 * Runs the same request-and-reply flow as HttpReportTask for the pings that PingRunnable starts.
 * doInBackground posts cached ext_ values with either the callback fields or the standard report
 * fields. onPostExecute passes the reply to http_Report, which may cache extData. On a 200 reply
 * with a positive amount, it starts a PingTask in callback mode and reports the pay.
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

final class PingTask extends AsyncTask<Map, Void, String> {
	private SharedPreferences mpreferences;
	private final String requestReportUrl = "https://api.example/v1/ping";
	private final String requestCallBackUrl = "https://api.example/v1/api/callback/";
	/**
	 * Sends once; on any reply other than result 200, it retries up to five more times and sleeps
	 * 8 s after each failed retry, so it can block its worker thread about 40 s.
	 */
	public final void dealCallBackResponse(String url, Map reqMap, Map headers) {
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
	 * Only args[0] is used. A cmd of "callback" takes the callback path, and "paySuc" adds pay
	 * fields to the standard report.
	 */
	protected final String doInBackground(Map... args) {
		String result = "";
		Map params = args[0];
		Map request = new HashMap();
		HashMap header = new HashMap();
		
		try {
			
			// Only cached entries with non-empty String values are copied, and only while MLSDK
			// has a context.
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
			// The URL is the callback base plus recordId. Setting ext_orderId after the cache copy
			// overrides any cached value. The "" return makes http_Report do nothing.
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
			
			// The amount and orderId values must be Strings; they are added to the userId,
			// channelId, bid and optTime fields.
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
			return "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
		public final void http_Report(String result) {
			if(result == null || result.isEmpty() || result.startsWith("sdkerror"))
			{
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				// getInt throws JSONException when "result" is missing or not an integer, and the
				// empty catch drops the reply.
				int ret = jsonObject.getInt("result");
				if(199<ret && ret<300){
					JSONObject dataJson = jsonObject.optJSONObject("data");
					JSONObject extDataJson = jsonObject.optJSONObject("extData");
					// Everything below happens only when isContainTouTiao is set; otherwise a 2xx
					// reply has no effect.
					if (ManweiSDK.isContainTouTiao) {
						ManweiSDK.isServcePayReport = true;
						PingTask callbackTask = new PingTask();
						Map callbackParams = new HashMap();
						callbackParams.put("cmd", "callback");
						Log.d("test001","extData1:"+extDataJson);
						// Keys are cached with an "ext_" prefix ({"a":"x"} becomes ext_a = "x"),
						// so later pings send them.
						if(extDataJson != null){
							Iterator<?> it = extDataJson.keys();
							while (it.hasNext()) {
							    String key = it.next().toString();
							    String val = extDataJson.optString(key);
								ManweiSDK.extCache.put("ext_"+key,val);
								Log.d("test001","extData:"+extDataJson.toString());
							}
						}
						
						// A 2xx other than 200 stops here after extData has been cached.
						if(ret != 200){
							ManweiSDK.isServcePayReport = true;
							return;
						}
						// A missing amount reads as 0, so the callback and ReportPay only follow a
						// positive amount.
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
		
		@Override
		protected final void onPostExecute(String result) {
			http_Report(result);
		}
}
