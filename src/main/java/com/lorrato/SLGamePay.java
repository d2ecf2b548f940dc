/*
 * Payment entry point kept as one shared instance. toGetOrder checks the order URL and the login
 * token, then runs an SLOrderTask on the thread-pool executor, so it is not queued behind other
 * AsyncTasks. The task's result later comes back into channelPay. pay(activity, params) instead
 * goes straight to toChannelPayExt with an empty extension map.
 */
package com.lorrato;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.lorrato.sdk.SLPayParams;
import com.lorrato.sdk.SLSDK;
import com.lorrato.sdk.plugin.USLPay;

import java.util.HashMap;
import java.util.Map;

public class SLGamePay extends USLPay  {
	
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static SLGamePay instance;
	
	public static SLGamePay getInstance()
	{
		if ( instance == null )
			instance = new SLGamePay();
		
		return instance;
	}

	/**
	 * 调用渠道支付
	 * @param  payParams
	 */
	public void channelPay(SLPayParams payParams)
	{
		// Delegates to the one-argument pay overload inherited from USLPay.
		pay( payParams );
	}
	
	/**
	 * 携带空的渠道扩展参数发起支付
	 * @param  activity，payParams
	 */
	public void pay(Activity activity,SLPayParams payParams)
	{
		Map mapChannelExt=new HashMap();
		toChannelPayExt(activity, payParams,mapChannelExt);
	}
	
	public void toGetOrder (Activity activity, SLPayParams payParams,Map mapChannelExt)
	{
		
		String orderUrl = SLSDK.getInstance().getMainURL() + "/v2/Pay/Order";             
		
		if (orderUrl == null || orderUrl.equals(""))
		{
			Log.e("MelreDor","获取订单地址为空");
			return;
	    }
		
		// With no token, or a token whose isSuc is false, no order is requested; the login
		// reminder goes through runOnMainThread so its toast appears on the UI thread.
		if ( SLSDK.getInstance().getUToken() == null || !SLSDK.getInstance().getUToken().isSuc() )
		{
			SLSDK.getInstance().runOnMainThread(new LoginRequiredRunnable(this));
			return;
		}
		
		(new SLOrderTask(activity, orderUrl,mapChannelExt)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SLPayParams[] { payParams });
		
	}
}
