/*
 * Returns the clipboard's current text as a String, or an empty string when it holds no text. As a
 * Callable it can be submitted to run on a chosen thread, and its result can be waited on.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;

import java.util.concurrent.Callable;

final class ReadClipboardCallable implements Callable {
   private final Activity activity;

   ReadClipboardCallable(Activity activity) {
      this.activity = activity;
   }

   @Override
   public final Object call() {
      ClipboardManager clipboard = (ClipboardManager)this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
      String text;
      if(clipboard.hasText()) {
         // toString turns styled clipboard text into plain characters.
         text = clipboard.getText().toString();
      } else {
         text = "";
      }

      return text;
   }
}
