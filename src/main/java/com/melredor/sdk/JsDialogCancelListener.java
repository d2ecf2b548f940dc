/*
 * Negative-button handler for a JavaScript confirm dialog: it closes the dialog and cancels the
 * JsResult, so the page's confirm() gets false.
 */
package com.melredor.sdk;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsDialogCancelListener implements DialogInterface.OnClickListener {
   final EngView engView;
   private final JsResult result;

   JsDialogCancelListener(EngView engView, JsResult result) {
      this.engView = engView;
      this.result = result;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      this.result.cancel();
   }
}
