/*
 * Click handler for the cancel button built by create. It makes the button unclickable, so later
 * taps are ignored, then calls cancelListener.
 */
package com.melredor.sdk.privacyUtil;

import android.content.DialogInterface;
import android.view.View;

final class CancelOnceClickListener implements View.OnClickListener {
	final PrivacyCustomDialog.Builder builder;

	CancelOnceClickListener(PrivacyCustomDialog.Builder builder) {
		this.builder = builder;
	}

	@Override
	public final void onClick(View view) {
		builder.cancelButton.setClickable(false);
		builder.cancelListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
	}
}
