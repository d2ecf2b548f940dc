/*
 * Moves the floating view horizontally on each animation frame, using the animator's Integer value
 * as the new x through the SDK's shared context.
 */
package com.lorrato.sdk.ball;

import android.animation.ValueAnimator;

import com.lorrato.sdk.SLSDK;

final class MagnetPositionListener implements ValueAnimator.AnimatorUpdateListener {
    final FloatingMagnetView magnetView;

    MagnetPositionListener(FloatingMagnetView view) {
        magnetView = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        FloatingView.get(SLSDK.getInstance().getContext()).updateX(((Integer) animation.getAnimatedValue()).intValue());
    }
}
