/*
 * Click handler for an exit-dialog button that does nothing, so a click only closes the dialog
 * through AlertDialog's own button handling.
 */
package com.melredor.sdk.solnomex;

import android.content.DialogInterface;

final class ExitCancelListener implements DialogInterface.OnClickListener {
    final ExitDialogRunnable owner;
    
    ExitCancelListener(ExitDialogRunnable exitDialogRunnable) {
        this.owner = exitDialogRunnable;
    }
    
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
    }
}
