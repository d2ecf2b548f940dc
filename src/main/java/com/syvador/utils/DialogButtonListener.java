/*
 * Click handler for a CustomDialog.Builder's positive button. It makes the button unclickable so
 * repeat clicks are ignored, then forwards to the builder's listener with BUTTON_POSITIVE.
 */
package com.syvador.utils;

import android.content.DialogInterface;
import android.view.View;

final class DialogButtonListener implements android.view.View.OnClickListener {
	
	final CustomDialog.Builder builder;

    DialogButtonListener(CustomDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public final void onClick(View v) {
        builder.positiveButton.setClickable(false);
        builder.positiveButtonClickListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
