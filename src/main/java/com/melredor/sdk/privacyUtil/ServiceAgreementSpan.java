/*
 * Clickable span placed over the first 《…》 title in createCommon's message. A tap calls the
 * builder's serviceListener with the dialog, and the link is drawn without an underline.
 */
package com.melredor.sdk.privacyUtil;

import android.content.DialogInterface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

final class ServiceAgreementSpan extends ClickableSpan {
	final PrivacyCustomDialog.Builder builder;

	ServiceAgreementSpan(PrivacyCustomDialog.Builder builder) {
		super();
		this.builder = builder;
	}

	@Override
	public final void onClick(View view) {
		builder.serviceListener.onClick(builder.dialog, DialogInterface.BUTTON_POSITIVE);
	}

	@Override
	public final void updateDrawState(TextPaint paint) {
		// 去除下划线样式
		paint.setUnderlineText(false);
	}
}
