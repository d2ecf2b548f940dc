/*
 * Gives every MLActivityCallback method an empty body, so a subclass overrides only the events it
 * handles and ignores the rest.
 */
package com.melredor.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 空实现，子类只覆盖需要的回调
 */
public class MLActivityCallbackAdapter implements MLActivityCallback {
    /**
     * This does nothing, so a subclass that starts activities for results must override it to see
     * them.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void onBackPressed() {}

    public void onConfigurationChanged(Configuration newConfig) {}

    public void onCreate() {}

    public void onDestroy() {}

    public void onNewIntent(Intent intent) {}

    public void onPause() {}

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    public void onRestart() {}

    public void onResume() {}

    public void onSaveInstanceState(Bundle outState) {}

    public void onStart() {}

    public void onStop() {}
}
