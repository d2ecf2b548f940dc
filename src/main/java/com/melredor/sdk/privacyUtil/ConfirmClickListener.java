/*
 * Click handler for the ok button built by createCommon. It keeps the button clickable and calls
 * okListener with the builder's dialog.
 */
package com.melredor.sdk.privacyUtil;

import android.content.DialogInterface;
import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
	final PrivacyCustomDialog.Builder builder;

	ConfirmClickListener(PrivacyCustomDialog.Builder builder) {
		this.builder = builder;
	}

	@Override
	public final void onClick(View view) {
		builder.okButton.setClickable(true);
		builder.okListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
	}
}
