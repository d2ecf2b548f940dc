/*
 * Shows the given message as a long toast over the helper's activity when run.
 */
package com.melredor.sdk;

import android.widget.Toast;

final class ShowToastRunnable implements Runnable {
   final MLCoreV3Helper helper;
   private final String message;

   ShowToastRunnable(MLCoreV3Helper helper, String message) {
      this.helper = helper;
      this.message = message;
   }

   @Override
   public final void run() {
      Toast.makeText(this.helper.activity, this.message, Toast.LENGTH_LONG).show();
   }
}
