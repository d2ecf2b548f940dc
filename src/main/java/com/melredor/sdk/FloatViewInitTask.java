/*
 * Decides whether to show the floating ball. The device must not be detected as an emulator, and
 * either cached flag "showFloat@SL" or "showFloat@ML" must read "true", ignoring case. When both
 * hold, it adds the ball window and attaches FloatClickListener.
 */
package com.melredor.sdk;

import com.melredor.sdk.ball.FloatingView;
import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.utils.EmulatorUtils;

final class FloatViewInitTask implements Runnable {

	final MLSDK mlsdk;
	FloatViewInitTask(MLSDK mlsdk) {
		this.mlsdk = mlsdk;
	}

	@Override
	public final void run() {
		boolean isEmulator = EmulatorUtils.isEmulator(MLSDK.getInstance()
				.getContext());
		LogUtil.d("isEmulator:" + isEmulator);

		String showFloatView = this.mlsdk.getCache("showFloat@SL");
		String mlShowFloatView = this.mlsdk.getCache("showFloat@ML");
		LogUtil.d("mlShowFloatView:" + mlShowFloatView);
		boolean isMlShow = mlShowFloatView.equalsIgnoreCase("true");
		LogUtil.d("isMlShow:" + isMlShow + "  showFloatView:" + showFloatView);
		if (!isEmulator
				&& (showFloatView.equalsIgnoreCase("true") || isMlShow)) {
			// add() comes first because listener() attaches only to the view that add() created
			// and only logs when there is none.
			FloatingView.get(this.mlsdk.getContext()).add();
			FloatingView.get(this.mlsdk.getContext()).listener(
					new FloatClickListener(this));
		}
	}
}
