/*
 * Closes the helper's progress dialog if one is open, then has MLCoreV3Helper reset its stored
 * dialog.
 */
package com.melredor.sdk;

final class DismissProgressRunnable implements Runnable {
   final MLCoreV3Helper helper;

   DismissProgressRunnable(MLCoreV3Helper helper) {
      this.helper = helper;
   }

   @Override
   public final void run() {
      // The null check skips the run when no dialog is held.
      if(this.helper.progressDialog != null) {
         this.helper.progressDialog.dismiss();
         MLCoreV3Helper.resetProgressDialog(this.helper);
      }

   }
}
