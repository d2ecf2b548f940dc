/*
 * Clickable text span that reports a "kf" event through the SDK's extra-data submission when
 * tapped.
 */
package com.lorrato;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLUserExtraData;

final class CustomerServiceSpan extends ClickableSpan {
    final RealNameActivity activity;

    CustomerServiceSpan(RealNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MLUserExtraData data = new MLUserExtraData();
        data.setParam("eventName", "kf");
        MLSDK.getInstance().submitExtraData(data);
    }

    @Override
    public final void updateDrawState(TextPaint paint) {
        // Overrides without calling the superclass, so the span keeps the surrounding text color
        // and only the underline is turned off.
        paint.setUnderlineText(false);
    }
}
