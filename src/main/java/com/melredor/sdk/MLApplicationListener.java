/*
 * Three callbacks matching Application.attachBaseContext, onConfigurationChanged and onCreate, for
 * code that runs alongside the host Application.
 */
package com.melredor.sdk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Application 代理：由 MLSDK.onApp* 转发宿主 Application 的生命周期
 */
public interface MLApplicationListener {
    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration config);

    void onProxyCreate();
}
