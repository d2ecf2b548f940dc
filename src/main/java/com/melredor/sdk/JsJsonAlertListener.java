/*
 * Button handler for the JSON-styled alert built by EngWebChromeClient: it confirms the JsResult
 * so the page's alert() returns, and the AlertDialog button closes the dialog itself.
 */
package com.melredor.sdk;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsJsonAlertListener implements DialogInterface.OnClickListener {
   final EngWebChromeClient chromeClient;
   private final JsResult result;

   JsJsonAlertListener(EngWebChromeClient chromeClient, JsResult result) {
      this.chromeClient = chromeClient;
      this.result = result;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.result.confirm();
   }
}
