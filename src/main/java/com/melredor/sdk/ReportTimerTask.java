/*
 * Timer task that calls MLSDK.reportTimerTick each time its Timer fires.
 */
package com.melredor.sdk;

import java.util.TimerTask;

final class ReportTimerTask extends TimerTask {
   final MLSDK sdk;

   ReportTimerTask(MLSDK sdk) {
      this.sdk = sdk;
   }

   @Override
   public final void run() {
      this.sdk.reportTimerTick();
   }
}
