/*
 * Button handler for the pay tip dialog; it dismisses the dialog and then cancels it.
 */
package com.melredor.sdk;

import android.content.DialogInterface;

final class WeixinPayTipDismissListener implements DialogInterface.OnClickListener {
   final WeixinPayTipRunnable payTipRunnable;

   WeixinPayTipDismissListener(WeixinPayTipRunnable payTipRunnable) {
      this.payTipRunnable = payTipRunnable;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      dialog.cancel();
   }
}
