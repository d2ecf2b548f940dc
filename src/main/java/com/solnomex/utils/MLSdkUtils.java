package com.solnomex.utils;

/**
 * Small helpers of the account screens.
 */
public class MLSdkUtils {
	private static long lastClickTime;

	/**
	 * 防止快速连续点击: true when the previous call was less than one second ago.
	 */
	public static boolean isFastClick() {
		long time = System.currentTimeMillis();
		boolean fast = time - lastClickTime < 1000;
		// The timestamp updates even on a fast click, so steady tapping keeps returning true.
		lastClickTime = time;
		return fast;
	}
}
