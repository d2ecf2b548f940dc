/*
 * Animation listener that starts the game activity through SplashActivity.startGameActivity when
 * the splash animation ends; start and repeat events are ignored.
 */
package com.melredor.sdk;

import android.view.animation.Animation;

final class SplashAnimationListener implements Animation.AnimationListener {
   final SplashActivity splashActivity;

   SplashAnimationListener(SplashActivity splashActivity) {
      this.splashActivity = splashActivity;
   }

   @Override
   public final void onAnimationEnd(Animation animation) {
      SplashActivity.startGameActivity(this.splashActivity);
   }

   @Override
   public final void onAnimationRepeat(Animation animation) {
   }

   @Override
   public final void onAnimationStart(Animation animation) {
   }
}
