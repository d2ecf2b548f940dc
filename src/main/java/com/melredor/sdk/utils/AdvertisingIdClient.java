/*
 * Reads the advertising id straight from the secure system settings and wraps it in an immutable
 * AdInfo that is built once per call.
 */
package com.melredor.sdk.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * 广告 id：设备系统设置中的 advertising_id（不连接 Google Play 服务），没有时为空串
 */
public class AdvertisingIdClient {

    public static final class AdInfo {
        private final String advertisingId;

        AdInfo(String advertisingId) {
            this.advertisingId = advertisingId;
        }

        public String getId() {
            return advertisingId;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
        // Null becomes "", so callers of getId never see null.
        return new AdInfo(id == null ? "" : id);
    }
}
