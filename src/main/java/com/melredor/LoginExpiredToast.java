/*
 * Runnable that shows a short toast on the SDK's context saying the login state has expired and
 * the game must be restarted, then logs a debug line under the MelreDor tag.
 */
package com.melredor;

import android.util.Log;
import android.widget.Toast;

import com.melredor.sdk.MLSDK;

final class LoginExpiredToast implements Runnable {
    final MelreDorPay pay;

    LoginExpiredToast(MelreDorPay from) {
        this.pay = from;
    }

    public final void run() {
        Toast.makeText(MLSDK.getInstance().getContext(), "登录态已过期，请重新启动游戏", Toast.LENGTH_SHORT).show();
        Log.d("MelreDor", "请先登录");
    }
}
