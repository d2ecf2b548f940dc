package com.melredor;

import android.os.Build;
import android.view.View;
import android.view.Window;

final class ImmersiveUiListener implements View.OnSystemUiVisibilityChangeListener {
    private final Window window;

    ImmersiveUiListener(Window window) {
        this.window = window;
    }

    /**
     * Sets the same fixed flag set again on every visibility change. On API 19 and above, 0x1 is
     * left out and 0x1000 is kept.
     */
    public final void onSystemUiVisibilityChange(int visibility) {
        int Ui19UiVisibility;
        if (Build.VERSION.SDK_INT >= 19) {
            Ui19UiVisibility = 0
                    | 0x400
                    | 0x1000
                    | 0x4
                    | 0x0
                    | 0x2
                    | 0x200
                    | 0x100;
        } else {
            Ui19UiVisibility = 0
                    | 0x400
                    | 0x1000
                    | 0x4
                    | 0x1
                    | 0x2
                    | 0x200
                    | 0x100;
        }

        this.window.getDecorView().setSystemUiVisibility(Ui19UiVisibility);
    }
}
