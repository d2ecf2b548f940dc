/*
 * Read-only view over the key/value config; a null map becomes an empty one so contains and
 * getString work even without a config.
 */
package com.lorrato.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * syvador_config.properties 中的参数
 */
public class SLSDKParams {
    private Map<String, String> configs;

    public SLSDKParams(Map<String, String> configs) {
        this.configs = configs == null ? new HashMap<String, String>() : configs;
    }

    public boolean contains(String key) {
        return configs.containsKey(key);
    }

    public String getString(String key) {
        return configs.get(key);
    }

    /**
     * 非数字的值抛 NumberFormatException
     */
    public int getInt(String key) {
        // A missing key makes get return null and trim throw NullPointerException, so check
        // contains first; surrounding spaces are stripped, so " 12 " parses to 12.
        return Integer.parseInt(configs.get(key).trim());
    }
}
