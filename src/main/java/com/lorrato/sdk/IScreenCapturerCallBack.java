package com.lorrato.sdk;

/**
 * 截屏回调，由游戏监听 onScreenCapturer 接收
 */
public interface IScreenCapturerCallBack {
}
