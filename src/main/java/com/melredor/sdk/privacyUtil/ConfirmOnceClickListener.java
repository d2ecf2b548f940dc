/*
 * Click handler for the ok button built by create. It makes the button unclickable, so later taps
 * are ignored, then calls okListener.
 */
package com.melredor.sdk.privacyUtil;

import android.content.DialogInterface;
import android.view.View;

final class ConfirmOnceClickListener implements View.OnClickListener {
	final PrivacyCustomDialog.Builder builder;

	ConfirmOnceClickListener(PrivacyCustomDialog.Builder builder) {
		this.builder = builder;
	}

	@Override
	public final void onClick(View view) {
		builder.okButton.setClickable(false);
		builder.okListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
	}
}
