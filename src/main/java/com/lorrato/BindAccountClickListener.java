/*
 * Closes the real-name screen without an exit animation. When the activity's needBindAccount flag
 * is set, it first opens the account-center screen for binding.
 */
package com.lorrato;

import android.content.Intent;
import android.view.View;

import com.melredor.sdk.ball.XFCenterActivity;

final class BindAccountClickListener implements View.OnClickListener {
    final RealNameActivity activity;

    BindAccountClickListener(RealNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The flag is read at click time, so the value the activity last stored decides whether
        // binding opens; the screen finishes either way.
        if (activity.needBindAccount) {
            Intent intent = new Intent(activity, XFCenterActivity.class);
            intent.putExtra("title", "\u7ed1\u5b9a\u8d26\u53f7");
            intent.putExtra("fromActivity", "bindAccount");
            activity.startActivity(intent);
        }

        activity.finish();
        // Passing 0 for both animations suppresses the closing transition.
        activity.overridePendingTransition(0, 0);
    }
}
