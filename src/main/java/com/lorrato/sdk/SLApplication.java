/*
 * Application subclass that passes attach, create and configuration-change events on to the SLSDK
 * singleton, each time after the framework's own handling has run.
 */
package com.lorrato.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 第二套SDK的Application：把Application的生命周期交给SLSDK
 */
public class SLApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called after super so the base context is already attached when SLSDK receives it;
        // attachBaseContext is the earliest Application callback the SDK sees.
        SLSDK.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SLSDK.getInstance().onAppCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SLSDK.getInstance().onAppConfigurationChanged(this, newConfig);
    }
}
