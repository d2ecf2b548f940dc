/*
 * Shows the SDK's notice dialog with pingTitle, pingMsg and the pingTextId button, unless one is
 * already showing. noticeShowing is set here and cleared by NoticeDialogListener when the button
 * is pressed.
 */
package com.melredor.sdk;

import android.app.AlertDialog;

final class ShowNoticeDialogRunnable implements Runnable {
   final MLSDK sdk;

   ShowNoticeDialogRunnable(MLSDK sdk) {
      this.sdk = sdk;
   }

   @Override
   public final void run() {
      if(!this.sdk.noticeShowing) {
         this.sdk.noticeShowing = true;
         AlertDialog.Builder builder = new AlertDialog.Builder(MLSDK.getInstance().getContext());
         builder.setTitle(this.sdk.pingTitle);
         builder.setMessage(this.sdk.pingMsg);
         builder.setPositiveButton(this.sdk.pingTextId, new NoticeDialogListener(this));
         // Not cancelable, so the button, which resets noticeShowing, is the only way to close it.
         builder.setCancelable(false);
         builder.show();
      }

   }
}
