/*
 * Encrypts and decrypts strings with AES in CBC mode, exchanging ciphertext as Base64 text. The
 * constructor hashes the key text from SLFunc.getEnKey with SHA-256 into a 256-bit AES key and
 * fixes a single IV. Each call re-initialises the shared Cipher before use, so no state carries
 * between calls, but calls on one instance must not overlap.
 */
package com.syvador.utils;

import android.util.Base64;

import com.syvador.account.SLFunc;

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
	private SecretKeySpec keySpec;
	private AlgorithmParameterSpec ivSpec;
	private Cipher cipher;

	public AESEncode() throws UnsupportedEncodingException,
			NoSuchAlgorithmException, NoSuchPaddingException {
		MessageDigest md = MessageDigest.getInstance("SHA-256");//得到一个SHA-256的消息摘要
		String key = SLFunc.getEnKey();
		md.update(key.getBytes("UTF-8")); //添加要进行计算摘要的信息
		byte[] keyBytes = new byte[32]; //得到 byte[]摘要
		// SHA-256 yields exactly 32 bytes, so the copy takes the whole digest as the key.
		System.arraycopy(md.digest(), 0, keyBytes, 0, keyBytes.length);
		this.cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
		this.keySpec = new SecretKeySpec(keyBytes, "AES");
		this.ivSpec = getIV();
	}

	public String decrypt(String encryptedStr)
			throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			BadPaddingException, IllegalBlockSizeException {
		// Null or empty input returns an empty string without touching the cipher; encrypt does
		// the same.
		if (encryptedStr == null || "".equals(encryptedStr))
			return "";
		this.cipher.init(Cipher.DECRYPT_MODE, this.keySpec, this.ivSpec);
		// Base64.DEFAULT decoding ignores the line breaks that encrypt's Base64.DEFAULT output
		// inserts.
		byte[] decodeStr = Base64.decode(encryptedStr, Base64.DEFAULT);
		byte[] decryptedStr = this.cipher.doFinal(decodeStr);
		return new String(decryptedStr, "UTF-8");
	}

	public String encrypt(String source) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			BadPaddingException, IllegalBlockSizeException {
		if (source == null || "".equals(source))
			return "";
		this.cipher.init(Cipher.ENCRYPT_MODE, this.keySpec, this.ivSpec);
		byte[] sourceStr = source.getBytes("UTF-8");
		byte[] encryptedStr = this.cipher.doFinal(sourceStr);
		return new String(Base64.encode(encryptedStr, Base64.DEFAULT), "UTF-8");
	}

	/**
	 * The 16-byte length matches the AES block size. Every call builds an identical IV, so encrypt
	 * and decrypt agree.
	 */
	public AlgorithmParameterSpec getIV() {
		byte[] iv = new byte[16];
		return new IvParameterSpec(iv);
	}
}
