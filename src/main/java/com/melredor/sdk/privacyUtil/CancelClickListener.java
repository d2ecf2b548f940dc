/*
 * Click handler for the cancel button built by createCommon. It keeps the button clickable and
 * calls cancelListener with the builder's dialog.
 */
package com.melredor.sdk.privacyUtil;

import android.content.DialogInterface;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	final PrivacyCustomDialog.Builder builder;

	CancelClickListener(PrivacyCustomDialog.Builder builder) {
		this.builder = builder;
	}

	@Override
	public final void onClick(View view) {
		builder.cancelButton.setClickable(true);
		builder.cancelListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
	}
}
