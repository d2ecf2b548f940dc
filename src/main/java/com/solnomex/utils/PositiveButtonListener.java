/*
 * Handles a click on the builder's positive button by making that button clickable again and
 * forwarding the click to the builder's positive listener, with the builder's dialog and
 * BUTTON_POSITIVE.
 */
package com.solnomex.utils;

import android.content.DialogInterface;
import android.view.View;

final class PositiveButtonListener implements View.OnClickListener {
    final CustomDialog.Builder builder;

    PositiveButtonListener(CustomDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public final void onClick(View v) {
        builder.positiveButton.setClickable(true);
        builder.positiveButtonClickListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
