/*
 * Keeps a window in sticky immersive fullscreen: each time the system UI visibility changes, it
 * writes a fixed flag set back onto the window's decor view, choosing one of two sets by API
 * level. The incoming visibility value is never read, so every change, including the bars being
 * revealed, is answered with the same flags.
 */
package com.melredor;

import android.os.Build;
import android.view.View;
import android.view.Window;

final class ImmersiveUiListener implements View.OnSystemUiVisibilityChangeListener {
    /**
     * Window whose decor view receives the flags; set once at construction.
     */
    private final Window window;

    ImmersiveUiListener(Window window) {
        this.window = window;
    }

    /**
     * Sets the same fixed flag set again on every visibility change. On API 19 and above,
     * SYSTEM_UI_FLAG_LOW_PROFILE is left out and SYSTEM_UI_FLAG_IMMERSIVE_STICKY is kept.
     */
    public final void onSystemUiVisibilityChange(int visibility) {
        int uiVisibility;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiVisibility = 0
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_VISIBLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        } else {
            uiVisibility = 0
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }

        // The flags go onto the decor view, the root of the window's view tree, so they cover the
        // whole window rather than a single child view.
        this.window.getDecorView().setSystemUiVisibility(uiVisibility);
    }
}
