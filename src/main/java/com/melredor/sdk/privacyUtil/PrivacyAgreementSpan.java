/*
 * Clickable span placed over the last 《…》 title in createCommon's message. A tap calls the
 * builder's privacyListener with the dialog, and the link is drawn without an underline.
 */
package com.melredor.sdk.privacyUtil;

import android.content.DialogInterface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

final class PrivacyAgreementSpan extends ClickableSpan {
	final PrivacyCustomDialog.Builder builder;

	PrivacyAgreementSpan(PrivacyCustomDialog.Builder builder) {
		super();
		this.builder = builder;
	}

	@Override
	public final void onClick(View view) {
		builder.privacyListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
	}

	@Override
	public final void updateDrawState(TextPaint paint) {
		// 去除下划线样式
		paint.setUnderlineText(false);
	}
}
