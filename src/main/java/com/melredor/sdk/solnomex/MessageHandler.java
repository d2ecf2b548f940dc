/*
 * Main-thread handler that passes the string form of msg.obj to ManweiSDK.handleReport for what
 * 100100 and ignores all other messages.
 */
package com.melredor.sdk.solnomex;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {
    final ManweiSDK sdk;
	
	MessageHandler(ManweiSDK manweiSDK){
		sdk = manweiSDK;
	}
	
	public final void handleMessage(Message msg) {
        if (msg.what == 100100)
            ManweiSDK.handleReport(sdk, msg.obj.toString());
    }
}
