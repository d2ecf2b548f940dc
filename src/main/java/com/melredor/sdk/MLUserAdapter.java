package com.melredor.sdk;

/**
 * Base for MLUser plugins: every call defaults to a no-op, so subclasses override only what they
 * support and must still answer isSupportMethod.
 */
public abstract class MLUserAdapter implements MLUser {
    /**
     * Kept abstract so each plugin must state what it supports, even though every other call
     * defaults to a no-op.
     */
    @Override
    public abstract boolean isSupportMethod(String methodName);

    @Override
    public void login() {}

    @Override
    public void loginCustom(String customData) {}

    @Override
    public void loginResponse(String response) {}

    @Override
    public void switchLogin() {}

    @Override
    public void logout() {}

    @Override
    public void exit() {}

    @Override
    public void submitExtraData(MLUserExtraData extraData) {}

    @Override
    public void customExtraData(String extraData) {}

    @Override
    public void customAdExtraData(MLAdData adData) {}

    @Override
    public void postGiftCode(String giftCode) {}

    /**
     * The default never calls the listener, so a caller waiting for the real-name result gets
     * nothing unless a subclass overrides this.
     */
    @Override
    public void realNameRegister(MLRealNameInfoListener listener) {}

    @Override
    public void showAccountCenter() {}
}
