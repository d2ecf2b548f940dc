/*
 * Dialog button handler that closes the dialog and then lets the splash activity carry on through
 * proceed.
 */
package com.melredor.sdk;

import android.content.DialogInterface;

final class SplashContinueListener implements DialogInterface.OnClickListener {
   final MLSplashActivity splashActivity;

   SplashContinueListener(MLSplashActivity splashActivity) {
      this.splashActivity = splashActivity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      this.splashActivity.proceed();
   }
}
