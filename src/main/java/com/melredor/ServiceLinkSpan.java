/*
 * Clickable span for RealNameActivity that, when tapped, submits an MLUserExtraData event with
 * eventName kf to the SDK instead of opening a link. Because updateDrawState does not call the
 * superclass, the span is drawn without the default link colour and with underlining turned off.
 */
package com.melredor;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLUserExtraData;

final class ServiceLinkSpan extends ClickableSpan {
    final RealNameActivity activity;

    ServiceLinkSpan(RealNameActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(View widget) {
        MLUserExtraData data = new MLUserExtraData();
        data.setParam("eventName", "kf");
        MLSDK.getInstance().submitExtraData(data);
    }

    public final void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
