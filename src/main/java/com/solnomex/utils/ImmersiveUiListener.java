/*
 * Reapplies a fixed set of system UI visibility flags to the dialog's decor view whenever the
 * system changes them. The flag set is chosen by API level, one value for KitKat and newer and
 * another for older releases.
 */
package com.solnomex.utils;

import android.app.Dialog;
import android.os.Build;
import android.view.View;

final class ImmersiveUiListener implements View.OnSystemUiVisibilityChangeListener {
    final CustomDialog.Builder builder;
    private final Dialog dialog;

    ImmersiveUiListener(CustomDialog.Builder builder, Dialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        int property;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            property = 5894;
        }else{
            property = 1799;
        }

        dialog.getWindow().getDecorView().setSystemUiVisibility(property);
    }
}
