/*
 * Encrypts strings to Base64 text with AES in CBC mode with PKCS7 padding, and decrypts that text
 * back. The key is the SHA-256 digest of MLFunc.getEnKey()'s UTF-8 bytes, and each call to getIV
 * builds the same 16-byte IV, so text encrypted by one instance decrypts on another. Null or empty
 * input returns "" in both directions. The single Cipher is re-initialised at the start of every
 * call, so calls on one instance should not overlap across threads.
 */
package com.solnomex.utils;

import android.util.Base64;

import com.solnomex.account.MLFunc;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESEncode {

    private Cipher cipher;
    private SecretKeySpec keySpec;
    private AlgorithmParameterSpec ivSpec;

    public AESEncode() throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(MLFunc.getEnKey().getBytes("UTF-8"));

        byte[] keyBytes = new byte[32];
        // A SHA-256 digest is 32 bytes, so the whole digest is copied, and a 32-byte key selects
        // AES-256.
        System.arraycopy(digest.digest(), 0, keyBytes, 0, keyBytes.length);

        cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        keySpec = new SecretKeySpec(keyBytes, "AES");
        ivSpec = getIV();
    }

    public String decrypt(String encrypted) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        if(encrypted == null || "".equals(encrypted)){
            return "";
        }

        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        byte[] base64decode = Base64.decode(encrypted, Base64.DEFAULT);
        byte[] original = cipher.doFinal(base64decode);
        return new String(original, "UTF-8");
    }

    public String encrypt(String data) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {

        if (data == null || "".equals(data)) {
            return "";
        }

        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
        // Base64.DEFAULT inserts line breaks and a trailing newline, which Base64.decode in
        // decrypt accepts.
        return new String(Base64.encode(encrypted, Base64.DEFAULT), "UTF-8");
    }

    public AlgorithmParameterSpec getIV() {
        // 16 bytes matches the AES block size that CBC requires for its IV.
        int ivSize = 16;
        byte[] iv = new byte[ivSize];

        return new IvParameterSpec(iv);
    }
}
