package com.melredor.sdk;

import android.content.DialogInterface;
import android.os.Process;

final class ExitAppListener implements DialogInterface.OnClickListener {
   final MLSplashActivity splashActivity;

   ExitAppListener(MLSplashActivity splashActivity) {
      this.splashActivity = splashActivity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      // The process is killed right after dismissing, so no lifecycle callbacks run after this.
      Process.killProcess(Process.myPid());
   }
}
