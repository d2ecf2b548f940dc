/*
 * Null-or-empty and JSON-object checks on strings.
 */
package com.melredor.sdk.utils;

import org.json.JSONObject;

public class StringUtils {

    public static boolean isNullorEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isJsonObject(String str) {
        if (isNullorEmpty(str)) {
            return false;
        }
        try {
            // The parsed object is only a test and is discarded; any parse error, a JSON array
            // included, gives false.
            new JSONObject(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
