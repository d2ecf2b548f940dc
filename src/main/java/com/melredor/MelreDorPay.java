/*
 * Singleton payment plugin. pay checks the required order fields and passes them to
 * toChannelPayExt with an empty extra map. toGetOrder builds the order endpoint from the SDK main
 * URL and starts MLOrderTask on the thread pool only when that URL and an access token are both
 * present.
 */
package com.melredor;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.plugin.UMLPay;
import com.melredor.sdk.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class MelreDorPay extends UMLPay {
	private static MelreDorPay instance;

	/**
	 * Created on the first call and reused after that.
	 */
	public static MelreDorPay getInstance(){
		if(instance==null){
			instance = new MelreDorPay();
		}
		return instance;
	}

	public void channelPay(MLPayParams params) {
		// Calls a single-argument pay overload, not the Activity overload below.
		pay(params);
	}

	// 校验支付关键参数后发起渠道支付
	public void pay(Activity activity,MLPayParams params) {
		// If any of these five fields is null or empty, a tip is shown and no payment starts.
		if(StringUtils.isNullorEmpty(params.getProductName()) || StringUtils.isNullorEmpty(params.getProductId()) ||
		StringUtils.isNullorEmpty(params.getRoleId()) ||
		StringUtils.isNullorEmpty(params.getRoleName()) ||
		StringUtils.isNullorEmpty(params.getProductDesc())){
			MLSDK.getInstance().showTips("支付关键参数缺失，请参照文档检查");
			return;
		}
		Map extMap = new HashMap();
		toChannelPayExt(activity,params,extMap);
	} 
	
	public void toGetOrder(Activity activity, MLPayParams params, Map extMap) {
		String mainURL = MLSDK.getInstance().getMainURL();
		String orderUrl = mainURL+"/v2/Pay/Order";
		if(mainURL==null || mainURL.equals("")){
			Log.e("MelreDor","获取订单地址为空");
			return;
		}
		// Without a token, LoginExpiredToast is posted to the main thread and no order is
		// requested.
		if(MLSDK.getInstance().getAccessToken() == null || MLSDK.getInstance().getAccessToken().length() == 0) {
			MLSDK.getInstance().runOnMainThread(new LoginExpiredToast(this));
			return;
		}
		// THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of queuing on
		// the serial default executor.
		new MLOrderTask(activity, orderUrl,extMap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,params);
	}
}
