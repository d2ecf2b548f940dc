/*
 * Contract for a login and account plugin that USLUser forwards to; apart from isSupportMethod,
 * showAccountCenter is the only call that returns a result.
 */
package com.lorrato.sdk;

/**
 * 用户插件
 */
public interface SLUser {
    boolean isSupportMethod(String methodName);

    void customExtraData(String extraData);

    void exit();

    void login();

    void loginCustom(String customData);

    void loginResponse(String response);

    void logout();

    void postGiftCode(String giftCode);

    void queryAntiAddiction();

    void realNameRegister();

    boolean showAccountCenter();

    void submitExtraData(SLUserExtraData extraData);

    void switchLogin();
}
