/*
 * Runnable that detaches the floating view from its window manager, and does nothing if either the
 * manager or the view is null.
 */
package com.lorrato.sdk.ball;

final class FloatingViewRemoveTask implements Runnable {
    final FloatingView floatingView;

    FloatingViewRemoveTask(FloatingView view) {
        floatingView = view;
    }

    @Override
    public final void run() {
        if (floatingView.windowManager != null && floatingView.view != null) {
            floatingView.windowManager.removeView(floatingView.view);
        }
    }
}
