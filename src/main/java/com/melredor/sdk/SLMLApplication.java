/*
 * Application proxy that forwards the attach, configuration-change and create callbacks to the
 * SLApplication superclass. On attach it also logs the MLSDK application when there is one. It
 * then passes that application, even when it is null, to SLSDK.initApplication.
 */
package com.melredor.sdk;

import android.content.Context;
import android.content.res.Configuration;

import com.lorrato.sdk.SLApplication;
import com.lorrato.sdk.SLSDK;
import com.lorrato.sdk.log.Log;

public class SLMLApplication extends SLApplication implements MLApplicationListener {

    @Override
    public void onProxyAttachBaseContext(Context base) {
        super.attachBaseContext(base);
        if (MLSDK.getInstance().getApplication() != null) {
            Log.d("SLMLApplication", "application:" + MLSDK.getInstance().getApplication().toString());
        }
        SLSDK.getInstance().initApplication(MLSDK.getInstance().getApplication());
    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onProxyCreate() {
        super.onCreate();
    }
}
