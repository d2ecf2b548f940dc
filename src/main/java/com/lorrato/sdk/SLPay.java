/*
 * Contract a payment plugin class implements so USLPay can check support and start payments.
 */
package com.lorrato.sdk;

import android.app.Activity;

import java.util.Map;

/**
 * 支付插件
 */
public interface SLPay {
    boolean isSupportMethod(String methodName);

    void pay(SLPayParams payParams);

    void toChannelPayExt(Activity activity, SLPayParams payParams, Map extParams);
}
