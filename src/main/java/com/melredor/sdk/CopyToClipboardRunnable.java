/*
 * Puts the given text on the system clipboard through the legacy android.text.ClipboardManager
 * when run; the activity is used only to reach the clipboard service.
 */
package com.melredor.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;

final class CopyToClipboardRunnable implements Runnable {
   private final Activity activity;
   /**
    * Written as-is, replacing whatever the clipboard held before.
    */
   private final String text;

   CopyToClipboardRunnable(Activity activity, String text) {
      this.activity = activity;
      this.text = text;
   }

   @Override
   @SuppressLint({"NewApi"})
   public final void run() {
      ((ClipboardManager)this.activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText(this.text);
   }
}
