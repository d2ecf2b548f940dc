/*
 * Retry button handler that closes the dialog and runs the splash activity's proceed step again.
 */
package com.melredor.sdk;

import android.content.DialogInterface;

final class SplashRetryListener implements DialogInterface.OnClickListener {
   final MLSplashActivity splashActivity;

   SplashRetryListener(MLSplashActivity splashActivity) {
      this.splashActivity = splashActivity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      this.splashActivity.proceed();
   }
}
