/*
 * Callbacks for init, login, payment, logout, account switching, auth and custom data. onBitmap
 * and onScreenCapturer let the SDK ask the implementer for an image.
 */
package com.melredor.sdk;

import android.graphics.Bitmap;

import com.melredor.sdk.verify.MelreDorToken;

import java.util.Map;

/**
 * 游戏接收 SDK 回调的监听
 */
public interface MelreDorListener {
    void onCustomData(String msg);

    Bitmap onBitmap();

    void onInitResult(MLInitResult result);

    void onLoginResult(Map params);

    void onPayResult(MLPayResult result);

    void onLogout();

    void onAuthResult(MelreDorToken authResult);

    void onSwitchAccount(Map params);

    void onSwitchAccount();

    void onScreenCapturer(IScreenCapturerCallBack callBack);

    void onResult(int code, String msg);
}
