package com.lorrato;

import android.view.View;

import com.lorrato.sdk.utils.ResourceHelper;

/**
 * Trims both inputs, then submits them. An empty name is reported first; the ID card is checked
 * only when a name is present.
 */
final class RealNameSubmitListener implements View.OnClickListener {
    final RealNameActivity activity;

    RealNameSubmitListener(RealNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.fullName = activity.nameEdit.getText().toString().trim();
        activity.idCard = activity.idCardEdit.getText().toString().trim();
        if (activity.fullName != null && !"".equals(activity.fullName)) {
            if (activity.idCard != null && !"".equals(activity.idCard)) {
                activity.submitRealName(activity.fullName, activity.idCard);
            } else {
                activity.sendHandlerMessage(10, activity.getString(ResourceHelper.getIdentifier(activity, "R.string.ml_RealNameActivity_3")));
            }
        } else {
            activity.sendHandlerMessage(10, activity.getString(ResourceHelper.getIdentifier(activity, "R.string.ml_RealNameActivity_2")));
        }

    }
}
