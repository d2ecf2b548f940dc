/*
 * Posted runnable that passes the view and position it captured at construction to
 * FloatingMagnetView.moveToPosition when it runs.
 */
package com.melredor.sdk.ball;

final class MagnetAnimateTask implements Runnable {
    private final FloatingMagnetView magnetView;
    private final int position;

    MagnetAnimateTask(FloatingMagnetView view, int position) {
        this.magnetView = view;
        this.position = position;
    }

    public final void run() {
        FloatingMagnetView.moveToPosition(this.magnetView, this.position);
    }
}
