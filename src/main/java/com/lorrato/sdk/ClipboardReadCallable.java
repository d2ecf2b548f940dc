/*
 * Reads the current clipboard text through the legacy clipboard API when called and returns it as
 * a plain String.
 */
package com.lorrato.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;

import java.util.concurrent.Callable;

final class ClipboardReadCallable implements Callable<String> {
	/**
	 * Activity
	 */
	private final Activity activity;

	/**
	 * Constructor
	 */
	ClipboardReadCallable(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final String call() {
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// With no text on the clipboard the result is the empty string rather than null, so
		// callers need no null check.
		if (cm.hasText()) {
			return cm.getText().toString();
		}
		return "";
	}
}
