/*
 * Lifecycle hooks that act only when ManweiSDK.isContainTouTiao is set: pause and resume are
 * forwarded to AppLog with the MLSDK context.
 */
package com.melredor.sdk.solnomex;

import android.util.Log;

import com.bytedance.applog.AppLog;
import com.melredor.sdk.MLActivityCallbackAdapter;
import com.melredor.sdk.MLSDK;

final class ActivityLifecycleCallback extends MLActivityCallbackAdapter {
    
	final ManweiSDK sdk;
	
	ActivityLifecycleCallback(ManweiSDK manweiSDK){
		sdk = manweiSDK;
	}
	
	@Override
    public final void onDestroy() {
        // Removes the pending timeRunnable from the SDK handler. It also cancels the SDK timer and
        // clears it, so the timer is not reused after cancel.
        if(ManweiSDK.isContainTouTiao){
        	if(sdk.timeRunnable != null)
        		ManweiSDK.getHandler(sdk).removeCallbacks(sdk.timeRunnable);
        	if(ManweiSDK.getTimer(sdk)!=null){
        		ManweiSDK.getTimer(sdk).cancel();
        		ManweiSDK.clearTimer(sdk);
        	}
        }
    }
    
	@Override
    public final void onPause() {
    	Log.d(ManweiSDK.getTag(sdk),"onPause.....");
        if(ManweiSDK.isContainTouTiao){
            AppLog.onPause(MLSDK.getInstance().getContext());
        }
    }
	@Override
    public final void onResume() {
    	Log.d(ManweiSDK.getTag(sdk),"onResume.....");
        if(ManweiSDK.isContainTouTiao){
            AppLog.onResume(MLSDK.getInstance().getContext());
        }
    }
}
