/*
 * Button handler for the notice dialog. It clears noticeShowing so a later notice can be shown,
 * then either just closes the dialog or, when pingCloseFlag is set, also finishes the SDK's
 * activity and exits the process.
 */
package com.melredor.sdk;

import android.content.DialogInterface;

final class NoticeDialogListener implements DialogInterface.OnClickListener {
   final ShowNoticeDialogRunnable noticeRunnable;

   NoticeDialogListener(ShowNoticeDialogRunnable noticeRunnable) {
      this.noticeRunnable = noticeRunnable;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.noticeRunnable.sdk.noticeShowing = false;
      if(this.noticeRunnable.sdk.pingCloseFlag) {
         dialog.dismiss();
         MLSDK.getInstance().getContext().finish();
         System.exit(0);
      } else {
         dialog.dismiss();
      }

   }
}
