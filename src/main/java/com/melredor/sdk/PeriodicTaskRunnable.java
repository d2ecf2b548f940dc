/*
 * Starts a PingTask on the SDK executor, then reposts itself on mainHandler after pingInterval, so
 * pings repeat until it is removed from that handler.
 */
package com.melredor.sdk;

final class PeriodicTaskRunnable implements Runnable {
   final MLSDK sdk;

   PeriodicTaskRunnable(MLSDK sdk) {
      this.sdk = sdk;
   }

   @Override
   public final void run() {
      new PingTask(this.sdk).executeOnExecutor(this.sdk.executor, "");
      this.sdk.mainHandler.postDelayed(this, this.sdk.pingInterval);
   }
}
