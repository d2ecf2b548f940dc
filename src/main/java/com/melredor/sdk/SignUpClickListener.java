package com.melredor.sdk;

import android.content.DialogInterface;
import android.content.Intent;

import com.solnomex.account.SignUpActivity;

/**
 * Opens the sign-up screen from the SDK's activity after closing the dialog.
 */
final class SignUpClickListener implements DialogInterface.OnClickListener {
    SignUpClickListener(MLSDK sdk) {
        this.sdk = sdk;
    }

    private final MLSDK sdk;

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(this.sdk.activity, SignUpActivity.class);
        this.sdk.activity.startActivity(intent);
    }
}
