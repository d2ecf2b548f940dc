/*
 * Callback with two outcomes: onSuccess carries a result string, onFail a message.
 */
package com.melredor.sdk;

/**
 * callMethod / getPackageInfo 的结果回调
 */
public interface MLMethodCallBack {
    void onSuccess(String result);

    void onFail(String msg);
}
