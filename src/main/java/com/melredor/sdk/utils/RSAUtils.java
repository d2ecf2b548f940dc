/*
 * Encrypts one block of text with RSA in a single doFinal call.
 */
package com.melredor.sdk.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用初始化返回的公钥（Base64 的 X.509）加密密码，结果为 Base64；失败时返回空串
 */
public class RSAUtils {

    public static String encrypt(String data, String publicKey, String charset) {
        try {
            // The Base64 text is decoded and parsed as an X.509 key; bad Base64 or key bytes throw
            // and give "".
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            // PKCS#1 padding allows at most the key size minus 11 bytes, e.g. 245 for a 2048-bit
            // key; longer data throws.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // NO_WRAP keeps the result on one line.
            return Base64.encodeToString(cipher.doFinal(data.getBytes(charset)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
