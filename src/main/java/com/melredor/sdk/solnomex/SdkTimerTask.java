/*
 * Timer task whose every tick calls ManweiSDK.onTimerTick on the Timer's background thread, not
 * the UI thread.
 */
package com.melredor.sdk.solnomex;

import java.util.TimerTask;

final class SdkTimerTask extends TimerTask {
    final ManweiSDK sdk;
    
    SdkTimerTask(ManweiSDK manweiSDK) {
        this.sdk = manweiSDK;
    }
    
    @Override
    public final void run() {
        ManweiSDK.onTimerTick(this.sdk);
    }
}
