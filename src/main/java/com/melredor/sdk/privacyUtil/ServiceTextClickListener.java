/*
 * Click handler for the separate service text view in createCommon. It keeps the view clickable
 * and calls serviceListener with the builder's dialog.
 */
package com.melredor.sdk.privacyUtil;

import android.content.DialogInterface;
import android.view.View;

final class ServiceTextClickListener implements View.OnClickListener {
	final PrivacyCustomDialog.Builder builder;

	ServiceTextClickListener(PrivacyCustomDialog.Builder builder) {
		this.builder = builder;
	}

	@Override
	public final void onClick(View view) {
		builder.serviceButton.setClickable(true);
		builder.serviceListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
	}
}
