/*
 * Button listener for the guest-account prompt. It dismisses that dialog, then starts
 * XFCenterActivity from the SDK's stored activity with a title extra and fromActivity set to
 * bindAccount.
 */
package com.melredor.sdk;

import android.content.DialogInterface;
import android.content.Intent;

import com.melredor.sdk.ball.XFCenterActivity;

/**
 * 游客账号提示框的绑定按钮：关闭提示框，打开绑定账号页
 */
final class GuestBindClickListener implements DialogInterface.OnClickListener {
    GuestBindClickListener(MLSDK sdk) {
        this.sdk = sdk;
    }

    private final MLSDK sdk;

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(this.sdk.activity, XFCenterActivity.class);
        intent.putExtra("title", "\u7ed1\u5b9a\u8d26\u53f7");
        intent.putExtra("fromActivity", "bindAccount");
        this.sdk.activity.startActivity(intent);
    }
}
