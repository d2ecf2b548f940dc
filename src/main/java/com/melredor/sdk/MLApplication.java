/*
 * Host Application that calls its superclass first in attachBaseContext, onCreate and
 * onConfigurationChanged, then passes the same arguments on to the matching MLSDK onApp method. It
 * must be the app's declared Application class for MLSDK to receive these calls.
 */
package com.melredor.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 应用的 Application：把生命周期交给 MLSDK（加载配置、meta-data，转发给 Application 代理）
 */
public class MLApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called after super, so the base context is already attached when MLSDK gets it.
        MLSDK.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MLSDK.getInstance().onAppCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MLSDK.getInstance().onAppConfigurationChanged(this, newConfig);
    }
}
