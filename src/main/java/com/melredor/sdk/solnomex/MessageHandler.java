package com.melredor.sdk.solnomex;

import android.os.Handler;
import android.os.Message;

/**
 * Dispatches only message 100100 to the report handler; other codes are dropped.
 */
final class MessageHandler extends Handler {
    final ManweiSDK sdk;
	
	MessageHandler(ManweiSDK sdkparams){
		sdk = sdkparams;
	}
	
	public final void handleMessage(Message paramMessage) {
        // obj must be non-null, since toString is called on it.
        if (paramMessage.what == 100100)
            ManweiSDK.handleReport(sdk, paramMessage.obj.toString());
    }
}
