/*
 * Requests an order from the server and routes the reply. onPreExecute posts OrderLoadingRunnable.
 * doInBackground builds the order fields, channel extras and device headers, signs them, and posts
 * them to the URL given by SLGamePay.toGetOrder. onPostExecute hides the loading dialog and acts
 * on the result code: 200 pays through the channel, 301 opens a web payment page, and any other
 * code shows the server message. The message, loadingDialog and activity fields are shared with
 * the runnables and listeners built from this task.
 */
package com.lorrato;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.syvador.utils.CustomDialog;
import com.syvador.utils.SLSdkUtils;
import com.lorrato.sdk.SLPayParams;
import com.lorrato.sdk.SLSDK;
import com.lorrato.sdk.SLSDKTools;
import com.lorrato.sdk.plugin.SLDataReport;
import com.lorrato.sdk.utils.SLHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SLOrderTask extends AsyncTask<SLPayParams, Integer, String> {

	Activity     activity ;
	private String 		 url;
	private Map mapChannelExt;
	/**
	 * Server error text, set in onPostExecute before OrderErrorRunnable reads it.
	 */
	String message;
    /**
     * Created and shown by OrderLoadingRunnable, and dismissed in onPostExecute.
     */
    Dialog loadingDialog;
    private int resultCode;
	
	/**
	 * Set in doInBackground from the first argument and used again in onPostExecute.
	 */
	private SLPayParams payParams;
	
	public SLOrderTask(Activity activity,String url,Map mapChannelExt)
	{
		this.activity = activity;
		this.url      = url;
		this.mapChannelExt=mapChannelExt;
	}
	
	@Override
	protected String doInBackground(SLPayParams... params) {
		// Only the first params element is used; toGetOrder passes exactly one.
		this.payParams = params[0];
		//保存开发者扩展字段
		payParams.setOrderExt(payParams.getExtension());
		
		// The developer's extension is copied to orderExt above because a 200 reply overwrites
		// extension with the server's extData.
		String result = "";
		// This local shadows the activity field and serves only the IMEI and advertising-ID
		// lookups; navigation in onPostExecute uses the field.
		Activity activity = SLGameSDK.getInstance().getContext();
		
		try {
			
			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("amount", String.valueOf(payParams.getPrice()));
			dataMap.put("productId", payParams.getProductId());
			dataMap.put("productName", payParams.getProductName());
			dataMap.put("productDesc", payParams.getProductDesc());
			dataMap.put("roleId", payParams.getRoleId());
			dataMap.put("roleName", payParams.getRoleName());
			dataMap.put("serverId", payParams.getServerId());
			dataMap.put("serverName", payParams.getServerName());
			dataMap.put("channelId",String.valueOf(SLGameSDK.getInstance().getCurrChannel()));
			dataMap.put("orderExt", payParams.getOrderExt());
			dataMap.put("accessToken", SLSDK.getInstance().getAccessToken());
			dataMap.put("level", Integer.toString(payParams.getRoleLevel()));

			String currency = "CNY";
			// Currency defaults to CNY when the params give null or an empty string.
			if ( payParams.getCurrency() != null && payParams.getCurrency().length() > 0)
				currency = payParams.getCurrency();
			dataMap.put("currency", currency);
			dataMap.put("noticeUrl", payParams.getPayNotifyUrl());
			//拼接渠道参数
			for ( Map.Entry<String, String> entry : ((Map<String, String>) SLSDK.getInstance().getUToken().getExtData()).entrySet() )
	  		 {
	  			 // Channel data from the user token is sent with a ch_ prefix, and null or empty
	  			 // values are skipped; for example, {uid: "42"} becomes ch_uid=42.
	  			 if ( entry.getValue() != null && entry.getValue().length() > 0 )
	  				 dataMap.put("ch_" + entry.getKey(), entry.getValue());
	  		 }
			// Caller extras are added after the token data, so they win on a shared key: token
			// uid=42 and extra uid=7 send ch_uid=7.
			if ( mapChannelExt!=null )
			{
				Log.e("pat test", "mapChannelExt: is not null");
				for ( Map.Entry<String, String> entry : ((Map<String, String>) mapChannelExt).entrySet() )
				{
					if ( entry.getValue() != null && entry.getValue().length() > 0 )
						dataMap.put("ch_" + entry.getKey(), entry.getValue());
				}
			}
			
			// 设置获取订单所需的Header
			Map<String, String> headerMap = new HashMap<String, String>();
			headerMap.put("X-App-IMEI", SLSDK.getInstance().getImei(activity));
			headerMap.put("X-App-AndroidId", SLSDKTools.getAndroidID(SLSDK.getInstance().getContext()));
			headerMap.put("X-App-MAC", SLSDKTools.getMac());
			headerMap.put("X-App-DeviceId", SLSDK.getInstance().getImei(activity));
			headerMap.put("X-App-OAID", SLSDK.getInstance().getOAID());
			headerMap.put("X-App-DeviceModel", android.os.Build.MODEL);
			headerMap.put("X-App-PackId", SLSDK.getInstance().getCurrChannelBid());
			headerMap.put("X-App-Vists", SLSDK.getInstance().getVists()+"");
			headerMap.put("X-App-OS", "Android");

			// 渠道号末两位决定附加的 Header
			String channelStr = Integer.toString(SLSDK.getInstance().getCurrChannel());
			// The last two digits of the channel decide the extra headers: 1002 gives 2 and adds
			// X-App-SolnoMex, while 10033 gives 33 and adds the advertising-ID headers. A channel
			// below 10 has fewer than two digits, so substring throws and the catch turns the
			// whole request into an empty result.
			int currChannel = Integer.valueOf(channelStr.substring(channelStr.length()-2,  channelStr.length()));
			if (currChannel==2){
				headerMap.put("X-App-SolnoMex", "solnomex");
			}
			channelStr = Integer.toString(SLSDK.getInstance().getCurrChannel());
			currChannel = Integer.valueOf(channelStr.substring(channelStr.length()-2,  channelStr.length()));
			if (currChannel==33){
				headerMap.put("X-App-AdvId", SLSDK.getInstance().getAdVertisingID(activity));
				headerMap.put("X-App-Solnomex", "haiwai");
			}
			headerMap.put("X-App-OSVersion", android.os.Build.VERSION.RELEASE);
			headerMap.put("X-App-NetType", SLSDKTools.GetNetworkType(SLSDK.getInstance().getContext()));
			// The timestamp is local time plus the SDK's getCurTime offset.
			headerMap.put("X-App-Time", (System.currentTimeMillis()+SLSDK.getInstance().getCurTime())+"");
			headerMap.put("X-App-ExtInfo", SLSDK.getInstance().getExtInfo());
			// The signature is computed after every other header is set, so a header added after
			// this line would not be covered.
			String sign = SLHttpUtils.Sign(dataMap, headerMap, SLSDK.getInstance().getAppKey());
			headerMap.put("X-App-Sign", sign);
			
			// 请求服务端获取订单
			result = SLHttpUtils.sendPost(url, dataMap, headerMap);
		} catch (Exception e) {
			// Any failure while building or sending the request yields an empty string, which
			// onPostExecute treats as no order.
			e.printStackTrace();
			result = "";
		}

		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// Dismissed first, so the loading dialog closes whatever the outcome, including parse
		// errors below.
		if ( loadingDialog != null )
		{
			if ( loadingDialog.isShowing() )
				loadingDialog.dismiss();
		}
		
		
		if (result.equals(""))
		{
			Log.e("MelreDorSDK","获取订单号失败，orderId为空");
			return;
		}

		try {
			JSONObject jsonObject = new JSONObject( result );
			int resultCode = jsonObject.getInt("result");
			// optInt returns 0 when the field is absent, so only an explicit 1 diverts to the
			// prompt.
			int realNameFlag = jsonObject.optInt("realNameFlag"); // 为 1 时需要引导实名认证
			switch ( resultCode )
			{
				case 200:
				{
					// A 200 reply with realNameFlag 1 shows the prompt and skips payment entirely.
					if (realNameFlag == 1) {
						showRealNameWarn();
						return;
					}
					JSONObject datajson = jsonObject.getJSONObject("data");
					Log.d("MelreDorSDK", "获取订单成功，订单号为:" + datajson.getString("orderId"));
					// The server's orderId and extData overwrite the params before they are passed
					// to channelPay.
					payParams.setOrderID(datajson.getString("orderId"));
					payParams.setExtension(datajson.getString("extData"));
				}
					SLGamePay.getInstance().channelPay(payParams);

					// Reporting runs after payment starts, and only when the report plugin
					// supports "pay".
					if ( SLDataReport.getInstance().isSupport("pay") )
			  			SLDataReport.getInstance().pay(payParams);
					
					break;
					
				case 301:
					// 打开网页支付页面
					{
						JSONObject data = jsonObject.getJSONObject("data");
						payParams.setOrderID(data.getString("orderId"));
						// Nothing happens when isFastClick returns true or when NetActivity is
						// already the top activity, so a second web payment page is not stacked.
						if (!SLSdkUtils.isFastClick()) {
							if (SLSDK.getInstance().isTopActivity("NetActivity")){
								return;
							}
							String payChannel = SLSDK.getInstance().getSDKParams().getString("TouTiao_channle");

							// When that SDK parameter is non-empty, the channel pay also runs
							// before the web page opens.
							if (payChannel != null && payChannel.length() > 0){
								SLGamePay.getInstance().channelPay(payParams);
							}
							if ( SLDataReport.getInstance().isSupport("pay") ) {
								SLDataReport.getInstance().pay(payParams);
							}

							Intent intent = new Intent();
							String url = data.getString("payUrl");
							// A relative payment URL is joined to the main URL: "/pay/abc" becomes
							// the main URL followed by "/pay/abc".
							if (!url.startsWith("http"))
								url = SLSDK.getInstance().getMainURL() + url;
							intent.putExtra("url", url);
							intent.setClass(activity, NetActivity.class);

							// Started for a result with request code 0, and the fade animations
							// replace the default transition.
							activity.startActivityForResult(intent, 0);
							activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}
					}
					
					break;
					
				default:
				{
					Log.d("USDK", "get order failed. the state is " + resultCode);
					// resultCode and message are stored on the task so that OrderErrorRunnable can
					// read the message from it.
					this.resultCode = resultCode;
					message = jsonObject.getString("msg");

					SLSDK.getInstance().runOnMainThread(new OrderErrorRunnable(this));

				}
			}
		} catch ( Exception e ) {

			// A malformed body, or a missing result, data or msg field, ends up here; the error is
			// only logged and the player sees nothing.
			Log.e("USDK", "获取订单号失败，解析服务端返回失败.reponse:" + result);
			Log.e("USDK", e.getMessage());
		}
	}
	
	@Override
	protected void onPreExecute() {
		Log.d("MelreDorSDK","正在获取订单号");

        // OrderLoadingRunnable shows the loading dialog and also creates it on first use.
        SLSDK.getInstance().runOnMainThread(new OrderLoadingRunnable(this));

	}

	// 弹出实名认证提示
	private void showRealNameWarn() {
		// The prompt uses the ml_realname_warn layout with no message text; confirming opens
		// RealNameActivity for payment, and cancelling only closes the prompt.
		CustomDialog.Builder builder = new CustomDialog.Builder(SLSDK.getInstance().getContext());
		builder.setLayoutAndMessage("R.layout.ml_realname_warn", "");
		builder.setPositiveButton(new RealNameWarnConfirmListener(this), new RealNameWarnDismissListener(this));
		CustomDialog dialog = builder.createCommon();
		dialog.show();
	}

}
