package com.lorrato.sdk.ball;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class MagnetAnimatorCancelListener extends AnimatorListenerAdapter {
    final FloatingMagnetView magnetView;

    MagnetAnimatorCancelListener(FloatingMagnetView view) {
        magnetView = view;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        // Listeners are stripped and the animator dropped, so it drives no further moves once
        // cancelled.
        magnetView.animator.removeAllUpdateListeners();
        magnetView.animator.removeAllListeners();
        FloatingMagnetView.clearAnimator(magnetView);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
    }
}
