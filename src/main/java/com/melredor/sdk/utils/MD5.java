/*
 * Hashes a string by handing it to EncryptUtils.md5 unchanged.
 */
package com.melredor.sdk.utils;

import com.lorrato.sdk.utils.EncryptUtils;

public class MD5 {

    /**
     * 小写十六进制 md5（同 EncryptUtils.md5）
     */
    public static String toMD5(String source) {
        return EncryptUtils.md5(source);
    }
}
