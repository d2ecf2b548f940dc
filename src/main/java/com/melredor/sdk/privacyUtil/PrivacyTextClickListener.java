/*
 * Click handler for the separate privacy text view in createCommon. It keeps the view clickable
 * and calls privacyListener with the builder's dialog.
 */
package com.melredor.sdk.privacyUtil;

import android.content.DialogInterface;
import android.view.View;

final class PrivacyTextClickListener implements View.OnClickListener {
	final PrivacyCustomDialog.Builder builder;

	PrivacyTextClickListener(PrivacyCustomDialog.Builder builder) {
		this.builder = builder;
	}

	@Override
	public final void onClick(View view) {
		builder.privacyButton.setClickable(true);
		builder.privacyListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
	}
}
