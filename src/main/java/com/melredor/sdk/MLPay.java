/*
 * Contract for a pay plugin; UMLPay checks isSupportMethod and forwards pay and toChannelPayExt to
 * it.
 */
package com.melredor.sdk;

import android.app.Activity;

import java.util.Map;

/**
 * 支付插件
 */
public interface MLPay {
    boolean isSupportMethod(String methodName);

    void pay(MLPayParams data);

    void toChannelPayExt(Activity activity, MLPayParams data, Map extraParams);
}
