/*
 * Handles a tap on the floating ball. It opens XFCenterActivity from the SDK's context with no
 * transition animation, then hides the ball until something shows it again.
 */
package com.melredor.sdk;

import android.content.Intent;
import android.view.View;

import com.melredor.sdk.ball.FloatingMagnetView;
import com.melredor.sdk.ball.FloatingView;
import com.melredor.sdk.ball.MLFloatClickListener;
import com.melredor.sdk.ball.XFCenterActivity;
import com.melredor.sdk.log.LogUtil;

final class FloatClickListener implements MLFloatClickListener {

	final FloatViewInitTask initTask;

	FloatClickListener(FloatViewInitTask initTask) {
		this.initTask = initTask;
	}

	@Override
	public final void onClick(FloatingMagnetView magnetView) {
		LogUtil.d("onClick");
		this.initTask.mlsdk.getContext().startActivity(
				new Intent(this.initTask.mlsdk.getContext(),
						XFCenterActivity.class));
		// overridePendingTransition is an Activity method, so getContext() must return an
		// Activity; the (0, 0) arguments turn off the enter and exit animations.
		this.initTask.mlsdk.getContext().overridePendingTransition(0, 0);
		// GONE hides the ball but leaves it attached to the window manager.
		FloatingView.get(this.initTask.mlsdk.getContext()).getView()
				.setVisibility(View.GONE);
	}
}
