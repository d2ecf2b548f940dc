/*
 * Handles SDK messages on this handler's thread, keyed by what. Code 30 and code 32 call the two
 * customDialog overloads with the message text, code 33 stores the text as the advertising ID, and
 * other codes are ignored.
 */
package com.melredor.sdk;

import android.os.Handler;
import android.os.Message;

final class MLSDKMessageHandler extends Handler {
   final MLSDK sdk;

   MLSDKMessageHandler(MLSDK sdk) {
      this.sdk = sdk;
   }

   @Override
   public final void handleMessage(Message message) {
      switch(message.what) {
      case 30:
         // Only code 30 passes its own code on to customDialog.
         this.sdk.customDialog(message.what, message.obj.toString());
         break;
      case 32:
         this.sdk.customDialog(message.obj.toString());
         break;
      case 33:
         this.sdk.adVertisingId = message.obj.toString();
      }

   }
}
