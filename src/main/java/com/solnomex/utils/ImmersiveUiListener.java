package com.solnomex.utils;

import android.app.Dialog;
import android.os.Build;
import android.view.View;

final class ImmersiveUiListener implements View.OnSystemUiVisibilityChangeListener {
    final CustomDialog.Builder builder;
    private final Dialog dialog;

    ImmersiveUiListener(CustomDialog.Builder builder, Dialog paramDialog) {
        this.builder = builder;
        dialog = paramDialog;
    }

    @Override
    public final void onSystemUiVisibilityChange(int paramInt) {
        int property;
        if(Build.VERSION.SDK_INT >= 19){ // Android 4.4
            property = 5894;
        }else{
            property = 1799;
        }

        dialog.getWindow().getDecorView().setSystemUiVisibility(property);
    }
}
