/*
 * Accept button of the splash service dialog. It saves isAllowService as true, then either
 * proceeds or first requests the toast permission, depending on
 * MLPropertiesUtils.skipToastPermission.
 */
package com.melredor.sdk;

import android.content.DialogInterface;

import com.melredor.sdk.utils.MLPropertiesUtils;

final class SplashPermissionOkListener implements DialogInterface.OnClickListener {
   final MLSplashActivity splashActivity;

   SplashPermissionOkListener(MLSplashActivity splashActivity) {
      this.splashActivity = splashActivity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      // commit writes synchronously, so the flag is stored before the next step runs.
      this.splashActivity.preferences.edit().putBoolean("isAllowService", true).commit();
      if(MLPropertiesUtils.skipToastPermission()) {
         this.splashActivity.proceed();
      } else {
         MLSplashActivity.requestToastPermission(this.splashActivity);
      }

   }
}
