/*
 * Button handler for the alert built by WeChatWarnRunnable; it dismisses the dialog and then also
 * cancels it.
 */
package com.lorrato;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnClickListener{
    final WeChatWarnRunnable runnable;

    DismissCancelListener(WeChatWarnRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        dialog.cancel();
    }
}
