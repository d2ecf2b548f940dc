/*
 * Click handler that closes a CustomerServiceActivity.
 */
package com.melredor;

import android.view.View;

final class CustomerServiceCloseListener implements View.OnClickListener {
    final CustomerServiceActivity activity;

    CustomerServiceCloseListener(CustomerServiceActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        this.activity.finish();
        // Passing 0 for both animations makes the activity leave without an exit transition.
        this.activity.overridePendingTransition(0, 0);
    }
}
