/*
 * Fetches the advertising ID for the SDK's activity, stores it on the SDK and then hands it to
 * postResultMessage.
 */
package com.melredor.sdk;

import com.melredor.sdk.utils.AdvertisingIdClient;
import com.melredor.sdk.utils.AdvertisingIdClient.AdInfo;

final class AdvertisingIdRunnable implements Runnable {
   final MLSDK sdk;

   AdvertisingIdRunnable(MLSDK sdk) {
      this.sdk = sdk;
   }

   @Override
   public final void run() {
      try {
         AdInfo info = AdvertisingIdClient.getAdvertisingIdInfo(this.sdk.activity);
         this.sdk.adVertisingId = info.getId();
      } catch (Exception e) {
         // A failed lookup leaves an empty ID, so the result message below is still posted.
         this.sdk.adVertisingId = "";
      }

      this.sdk.postResultMessage(this.sdk.adVertisingId);
   }
}
