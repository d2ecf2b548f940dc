/*
 * Starts a PingTask on the thread pool with the SDK's ping params, then re-posts itself on the SDK
 * handler after ManweiSDK.nextPing ms. Pings repeat until the callback is removed.
 */
package com.melredor.sdk.solnomex;

import android.os.AsyncTask;

import java.util.Map;

final class PingRunnable implements Runnable {
	
	final ManweiSDK sdk;
	
	PingRunnable(ManweiSDK manweiSDK){
		sdk = manweiSDK;
	}

	
	public final void run() {
		PingTask pingTask = new PingTask();
		pingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Map[]{ManweiSDK.getPingParams(sdk)});
		ManweiSDK.getHandler(sdk).postDelayed(this, ManweiSDK.nextPing);
	}
}
