/*
 * Fallback user plugin whose other calls inherit MLUserAdapter's empty bodies, so a caller that
 * skips the isSupportMethod check gets no effect.
 */
package com.melredor.sdk.impl;

import com.melredor.sdk.MLUserAdapter;

/**
 * 没有配置用户插件时使用的默认用户插件，不支持任何方法
 */
public class MLSimpleDefaultUser extends MLUserAdapter {
    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }
}
