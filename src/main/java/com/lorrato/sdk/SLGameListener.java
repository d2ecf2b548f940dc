/*
 * Callbacks through which the game receives SDK results; every method returns nothing except
 * onBitmap, which lets the SDK ask the game for an image, and onSwitchAccount exists both with and
 * without account data.
 */
package com.lorrato.sdk;

import android.graphics.Bitmap;

import com.lorrato.sdk.verify.SLGameToken;

import java.util.Map;

/**
 * 游戏监听：SLSDK 把初始化、登录、验证、支付等结果通知给它
 */
public interface SLGameListener {
    void onAuthResult(SLGameToken token);

    Bitmap onBitmap();

    void onCustomData(String data);

    void onInitResult(SLInitResult result);

    void onLoginResult(Map data);

    void onLogout();

    void onPayResult(SLPayResult result);

    void onResult(int code, String msg);

    void onScreenCapturer(IScreenCapturerCallBack callBack);

    void onSwitchAccount();

    void onSwitchAccount(Map data);
}
