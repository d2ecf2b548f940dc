/*
 * Runnable that detaches the floating view's magnet view from its window manager when run.
 */
package com.melredor.sdk.ball;

final class RemoveViewTask implements Runnable {
    private final FloatingView floatingView;

    RemoveViewTask(FloatingView view) {
        this.floatingView = view;
    }

    public final void run() {
        this.floatingView.windowManager.removeView(this.floatingView.magnetView);
    }
}
