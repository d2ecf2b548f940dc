/*
 * Logger passed to AppLog that writes each message to the debug log under "TeaLog1.0" and drops
 * the Throwable.
 */
package com.melredor.sdk.solnomex;

import android.util.Log;

import com.bytedance.applog.ILogger;

final class TeaLogger implements ILogger {
	final ManweiSDK sdk;
		
	TeaLogger(ManweiSDK manweiSDK){
		this.sdk = manweiSDK;
	}
	
	@Override
    public final void log(String msg, Throwable e) {
        Log.d("TeaLog1.0", "message:" + msg);
    }
}
