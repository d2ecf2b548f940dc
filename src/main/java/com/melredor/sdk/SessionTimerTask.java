/*
 * Timer task that calls MLSDK.reportTimerTick each time its Timer fires.
 */
package com.melredor.sdk;

import java.util.TimerTask;

final class SessionTimerTask extends TimerTask {
   final MLSDK sdk;

   SessionTimerTask(MLSDK sdk) {
      this.sdk = sdk;
   }

   @Override
   public final void run() {
      this.sdk.reportTimerTick();
   }
}
