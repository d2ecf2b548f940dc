/*
 * Contract for user plugins covering login, account switching, logout, exit, role data, gift codes
 * and account UI. isSupportMethod lets a caller test a method name before calling it.
 */
package com.melredor.sdk;

/**
 * 用户插件
 */
public interface MLUser {
    boolean isSupportMethod(String methodName);

    void login();

    void loginCustom(String customData);

    void loginResponse(String response);

    void switchLogin();

    void logout();

    void exit();

    void submitExtraData(MLUserExtraData extraData);

    void customExtraData(String extraData);

    void customAdExtraData(MLAdData adData);

    void postGiftCode(String giftCode);

    void realNameRegister(MLRealNameInfoListener listener);

    void showAccountCenter();
}
