/*
 * Encrypts text with an RSA public key supplied as Base64-encoded X.509 bytes, using PKCS#1 v1.5
 * padding, and returns the ciphertext Base64-encoded.
 */
package com.lorrato.sdk.utils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 加密：公钥为初始化时服务端下发的 Base64(X.509) 公钥
 */
public class RSAUtils {
    /**
     * 返回 Base64 密文；失败时返回 ""
     */
    public static String encrypt(String plainText, String publicKey, String charset) {
        try {
            byte[] keyBytes = Base64.decode(publicKey);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 padding limits input to the key size in bytes minus 11, for example 245 bytes
            // for a 2048-bit key; longer text or an unknown charset throws and yields "".
            return Base64.encode(cipher.doFinal(plainText.getBytes(charset)));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
