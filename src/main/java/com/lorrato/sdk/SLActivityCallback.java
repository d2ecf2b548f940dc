/*
 * Contract for receiving the game Activity's lifecycle, result, permission and configuration
 * events, each method named after the Activity callback it stands for; onCreate takes no Bundle,
 * unlike the Activity method, and no method returns a value.
 */
package com.lorrato.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 游戏Activity生命周期回调，SLSDK 逐个转发
 */
public interface SLActivityCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();

    void onConfigurationChanged(Configuration newConfig);

    void onCreate();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onPause();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onRestart();

    void onResume();

    void onSaveInstanceState(Bundle outState);

    void onStart();

    void onStop();
}
