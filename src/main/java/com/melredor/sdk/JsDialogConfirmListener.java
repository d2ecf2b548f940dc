/*
 * Positive-button handler for a JavaScript confirm dialog: it closes the dialog and confirms the
 * JsResult, so the page's confirm() gets true.
 */
package com.melredor.sdk;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsDialogConfirmListener implements DialogInterface.OnClickListener {
   final EngView engView;
   private final JsResult result;

   JsDialogConfirmListener(EngView engView, JsResult result) {
      this.engView = engView;
      this.result = result;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      this.result.confirm();
   }
}
