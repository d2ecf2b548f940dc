/*
 * Dialog button handler that closes the dialog it was clicked in and does nothing else; it holds a
 * reference to its MLCoreV3Helper.
 */
package com.melredor.sdk;

import android.content.DialogInterface;

final class DismissPromptListener implements DialogInterface.OnClickListener {
   final MLCoreV3Helper helper;

   DismissPromptListener(MLCoreV3Helper helper) {
      this.helper = helper;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
