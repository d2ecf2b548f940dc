/*
 * Splash screen: inflates the ml_splash layout looked up by name, fades its image from transparent
 * to opaque over 2000 ms, and lets SplashAnimationListener start the game activity when the fade
 * ends.
 */
package com.lorrato.sdk;

import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorrato.MLBaseActivity;

public class SplashActivity extends MLBaseActivity {
    @Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(getResources().getIdentifier("ml_splash", "layout", getPackageName()));
		AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
		// With a repeat count of 0 the animation runs once, so the REVERSE mode never takes
		// effect.
		fadeIn.setRepeatMode(Animation.REVERSE);
		fadeIn.setRepeatCount(0);
		fadeIn.setDuration(2000L);
		ImageView splashImage = (ImageView)findViewById(getResources().getIdentifier("ml_splash_img", "id", getPackageName()));
		// Fallback when the image id is missing: takes the first child of the ml_splash_layout
		// view, which must be an ImageView.
		if (splashImage == null)
		{
			int layoutId = getResources().getIdentifier("ml_splash_layout", "id", getPackageName());
			splashImage = (ImageView)((RelativeLayout)findViewById(layoutId)).getChildAt(0);
		}
		// setAnimation only attaches the animation; it starts when the view is next drawn, after
		// the listener below is set.
		splashImage.setAnimation(fadeIn);
		fadeIn.setAnimationListener(new SplashAnimationListener(this));
	}
}
