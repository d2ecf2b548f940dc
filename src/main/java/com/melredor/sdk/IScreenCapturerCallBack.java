package com.melredor.sdk;

/**
 * 截屏回调
 */
public interface IScreenCapturerCallBack {
}
