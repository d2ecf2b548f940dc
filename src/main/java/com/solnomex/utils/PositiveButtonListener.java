package com.solnomex.utils;

import android.view.View;

final class PositiveButtonListener implements View.OnClickListener {
    final CustomDialog.Builder builder;

    PositiveButtonListener(CustomDialog.Builder dialog) {
        this.builder = dialog;
    }

    @Override
    public final void onClick(View paramView) {
        builder.positiveButton.setClickable(true);
        builder.positiveButtonClickListener.onClick(builder.dialog, -1);
    }
}
