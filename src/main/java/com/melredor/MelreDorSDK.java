package com.melredor;

import com.melredor.sdk.MLSDK;

/**
 * 游戏调用 SDK 的入口，交出 MLSDK 的唯一实例
 */
public class MelreDorSDK {
    /**
     * Only delegates, so callers share whatever object MLSDK.getInstance returns.
     */
    public static MLSDK getInstance() {
        return MLSDK.getInstance();
    }
}
