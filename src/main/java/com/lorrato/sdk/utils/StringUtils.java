/*
 * One null-or-empty test that also treats the literal text "null" as empty.
 */
package com.lorrato.sdk.utils;

public class StringUtils {
    /**
     * null、"" 和 "null" 都算空
     */
    public static boolean isNullorEmpty(String str) {
        return str == null || str.length() == 0 || "null".equals(str);
    }
}
