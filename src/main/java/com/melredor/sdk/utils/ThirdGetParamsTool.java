/*
 * Reads a nested channel's settings from the MLSDK cache, keying host and app key by the cached
 * channel number.
 */
package com.melredor.sdk.utils;

import com.melredor.sdk.MLSDK;

/**
 * 嵌套渠道 SDK 的参数：嵌套渠道初始化后缓存 channelId@Third，其地址和密钥按渠道号缓存为
 * mainHost@渠道号、appKey@渠道号
 */
public class ThirdGetParamsTool {

    public static boolean isContainExtSdk() {
        return getExtChannelId() > 0;
    }

    public static int getExtChannelId() {
        try {
            // A missing or non-numeric value throws and gives 0, so isContainExtSdk is false; e.g.
            // "12" gives 12 and key mainHost@12.
            return Integer.parseInt(MLSDK.getInstance().getCache("channelId@Third"));
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getExtMainUrl() {
        return MLSDK.getInstance().getCache("mainHost@" + getExtChannelId());
    }

    public static String getExtAppkey() {
        return MLSDK.getInstance().getCache("appKey@" + getExtChannelId());
    }
}
