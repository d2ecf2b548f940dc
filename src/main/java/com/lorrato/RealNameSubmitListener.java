/*
 * Validates the real-name form on click. The trimmed name and ID card are stored on the activity.
 * An empty field produces a code-10 toast, and two non-empty values start the submission thread.
 */
package com.lorrato;

import android.view.View;

import com.syvador.utils.ResourceHelper;

final class RealNameSubmitListener implements View.OnClickListener {
    final RealNameActivity activity;

    RealNameSubmitListener(RealNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Values are stored before validation, so the activity keeps the trimmed input even when
        // it is rejected.
        activity.realName = activity.idNameEdit.getText().toString().trim();
        activity.idCard = activity.idCardEdit.getText().toString().trim();
        // The name is checked first, so when both fields are empty only the missing-name message
        // appears.
        if (activity.realName != null && !"".equals(activity.realName)) {
            if (activity.idCard != null && !"".equals(activity.idCard)) {
                RealNameActivity.startSubmitThread(activity, activity.realName, activity.idCard);
            } else {
                activity.postResultMessage(10, activity.getString(ResourceHelper.getIdentifier(activity, "R.string.ml_RealNameActivity_3")));
            }
        } else {
            activity.postResultMessage(10, activity.getString(ResourceHelper.getIdentifier(activity, "R.string.ml_RealNameActivity_2")));
        }

    }
}
