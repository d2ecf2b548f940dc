/*
 * Single callback reporting whether the user is verified and their age.
 */
package com.melredor.sdk;

/**
 * 实名认证结果
 */
public interface MLRealNameInfoListener {
    void onRealNameResult(boolean isRealName, int age);
}
