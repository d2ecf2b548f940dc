/*
 * Listens to the splash fade and, when it ends, loads the game activity class by the name given to
 * Class.forName, starts it and finishes the splash.
 */
package com.lorrato.sdk;

import android.content.Intent;
import android.view.animation.Animation;

final class  SplashAnimationListener implements Animation.AnimationListener {
	final SplashActivity splashActivity;

	SplashAnimationListener(SplashActivity splashActivity) {
		this.splashActivity = splashActivity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		try {
			Class gameActivityClass = Class
					.forName("{MLSDK_Game_Activity}");
			this.splashActivity.startActivity(new Intent(
					this.splashActivity, gameActivityClass));
			this.splashActivity.finish();
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
