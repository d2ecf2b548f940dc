/*
 * Runnable with the same effect as MagnetAnimateTask: when run, it passes its captured view and
 * position to FloatingMagnetView.moveToPosition.
 */
package com.melredor.sdk.ball;

final class MagnetScrollTask implements Runnable {
    private final FloatingMagnetView magnetView;
    private final int position;

    MagnetScrollTask(FloatingMagnetView view, int position) {
        this.magnetView = view;
        this.position = position;
    }

    public final void run() {
        FloatingMagnetView.moveToPosition(this.magnetView, this.position);
    }
}
