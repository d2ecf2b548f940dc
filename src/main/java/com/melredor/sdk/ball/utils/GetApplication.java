package com.melredor.sdk.ball.utils;

import android.content.Context;

import com.melredor.sdk.MLSDK;

/**
 * 悬浮球使用的 Application 上下文（随 MLSDK 的 Application 一起给出）
 */
public class GetApplication {
    public static Context get() {
        // The Application context, unlike an Activity, does not keep a finished screen alive while
        // it is held.
        return MLSDK.getInstance().getApplication();
    }
}
