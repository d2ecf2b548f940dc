/*
 * Three hooks a proxy class implements to receive the host Application's attach, create and
 * configuration-change events.
 */
package com.lorrato.sdk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Application代理：SL_APPLICATION_PROXY_NAME 和 SL_Game_Application 中配置的类实现它
 */
public interface SLApplicationListener {
    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration newConfig);

    void onProxyCreate();
}
