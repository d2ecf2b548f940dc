/*
 * Copies a fixed string to the system clipboard when run, through the legacy text clipboard API,
 * using the activity given at construction to look up the clipboard service.
 */
package com.lorrato.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;

final class ClipboardCopyRunnable implements Runnable {

	/**
	 * 要复制到剪切板的字符串
	 */
	private final String text;
	/**
	 * Activity
	 */
	private final Activity activity;

	ClipboardCopyRunnable(Activity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@SuppressLint("NewApi")
	@Override
	public final void run() {
		// The cast holds because the platform clipboard service class extends the legacy
		// android.text.ClipboardManager.
		ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(text);
	}
}
