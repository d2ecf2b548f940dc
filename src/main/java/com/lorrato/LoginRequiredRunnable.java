/*
 * Shows a short toast and an error log telling the player to log in first; toGetOrder posts it to
 * the main thread when the user token is missing or not successful.
 */
package com.lorrato;

import android.util.Log;
import android.widget.Toast;

import com.lorrato.sdk.SLSDK;

final class LoginRequiredRunnable implements Runnable {
    final SLGamePay pay;

    LoginRequiredRunnable(SLGamePay pay) {
        this.pay = pay;
    }


    @Override
    public final void run() {
        Toast.makeText(SLSDK.getInstance().getContext(), "请先登录", Toast.LENGTH_SHORT).show();
        Log.e("MelreDor", "请先登录");
    }

}
