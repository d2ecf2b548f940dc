package com.melredor.sdk.solnomex;

import android.app.Activity;

import com.melredor.sdk.MLPay;
import com.melredor.sdk.MLPayParams;

import java.util.Map;

/**
 * Payment entry for this channel; every call goes to the ManweiSDK singleton.
 */
public class ManweiPay implements MLPay {

	/**
	 * The activity is not used here.
	 */
	public ManweiPay(Activity activity) {
	}

	/**
	 * Reports every method name as supported.
	 */
	public boolean isSupportMethod(String methodName) {
		// UMLPay.isSupport is therefore true for any name on this channel.
		return true;
	}

	/**
	 * The order is handed to checkOrder, which polls it only with TouTiao.
	 */
	public void pay(MLPayParams payParams) {
		ManweiSDK.getInstance().checkOrder(payParams);
	}

	public void toChannelPayExt(Activity activity, MLPayParams payParams, Map extParams) {
		// The caller's Activity is passed straight through, so the one given to the constructor
		// plays no part here.
		ManweiSDK.getInstance().toChannelPayExt(activity, payParams, extParams);
	}
}
