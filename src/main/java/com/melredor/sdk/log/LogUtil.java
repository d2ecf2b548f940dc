/*
 * Static wrappers over android.util.Log that write under the tag "MLSDK", but only while isDebug
 * is true.
 */
package com.melredor.sdk.log;

public class LogUtil {
	public static final String TAG = "MLSDK";

	/**
	 * Starts false, so all five methods log nothing until a caller sets this flag to true.
	 */
	public static boolean isDebug = false;

	public static void d(String message) {
		if (isDebug) {
			android.util.Log.d(TAG, message);
		}
	}

	public static void e(String message) {
		if (isDebug) {
			android.util.Log.e(TAG, message);
		}
	}

	public static void i(String message) {
		if (isDebug) {
			android.util.Log.i(TAG, message);
		}
	}

	public static void v(String message) {
		if (isDebug) {
			android.util.Log.v(TAG, message);
		}
	}

	public static void w(String message) {
		if (isDebug) {
			android.util.Log.w(TAG, message);
		}
	}

}
