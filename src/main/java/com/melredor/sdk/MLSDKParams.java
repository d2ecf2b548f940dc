/*
 * Read-only view over a string map whose typed getters parse the trimmed value.
 */
package com.melredor.sdk;

import java.util.Map;

/**
 * SDK配置参数（来自 assets/melredor_developer_config.properties）
 */
public class MLSDKParams {

    private Map<String, String> configs;

    public MLSDKParams(Map<String, String> configs) {
        this.configs = configs;
    }

    public boolean contains(String key) {
        return configs != null && configs.containsKey(key);
    }

    public String getString(String key) {
        return contains(key) ? configs.get(key).trim() : null;
    }

    public int getInt(String key) {
        // Throws NumberFormatException for a missing key or non-number; " 12 " trims to 12.
        return Integer.parseInt(getString(key));
    }

    public boolean getBoolean(String key) {
        // Only "true", in any case, gives true; a missing key gives false.
        return Boolean.parseBoolean(getString(key));
    }
}
