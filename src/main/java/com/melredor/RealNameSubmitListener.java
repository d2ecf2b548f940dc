/*
 * Submit button handler for RealNameActivity that reads and trims the name and ID card inputs into
 * the activity's fields, then either calls submitRealName or sends a code 10 message carrying a
 * validation string.
 */
package com.melredor;

import android.view.View;

import com.melredor.sdk.utils.ResourceHelper;

final class RealNameSubmitListener implements View.OnClickListener {
    final RealNameActivity activity;

    RealNameSubmitListener(RealNameActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        this.activity.fullName = this.activity.nameInput.getText().toString().trim();
        this.activity.idCard = this.activity.idCardInput.getText().toString().trim();

        // The name is checked first: an empty name reports ml_RealNameActivity_2 even when the ID
        // card is also empty, and ml_RealNameActivity_3 is reported only for a filled name with an
        // empty ID card.
        if (this.activity.fullName != null && !"".equals(this.activity.fullName)) {
            if (this.activity.idCard != null && !"".equals(this.activity.idCard)) {
                RealNameActivity.submitRealName(this.activity, this.activity.fullName, this.activity.idCard);
                return;
            }

            this.activity.sendHandlerMessage(10,
                    this.activity.getString(ResourceHelper.getIdentifier(this.activity, "R.string.ml_RealNameActivity_3")));
            return;
        }

        this.activity.sendHandlerMessage(
                10, this.activity.getString(ResourceHelper.getIdentifier(this.activity, "R.string.ml_RealNameActivity_2")));
    }
}
