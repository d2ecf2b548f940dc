/*
 * Starts SixTTDataTask on the shared thread-pool executor, so it can run beside other AsyncTasks
 * instead of queuing serially.
 */
package com.melredor.sdk.solnomex;

import android.os.AsyncTask;

final class SixTTDataStarter implements Runnable {
    final ManweiSDK sdk;
    
    SixTTDataStarter(ManweiSDK manweiSDK) {
        this.sdk = manweiSDK;
    }
    
    @Override
    public final void run() {
        new SixTTDataTask(this.sdk).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
