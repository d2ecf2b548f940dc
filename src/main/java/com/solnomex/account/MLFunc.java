package com.solnomex.account;

import android.content.Context;

/**
 * Java face of the native library MLFunc (src/main/c/MLFunc.c), loaded by MLSDK and Login.
 */
public class MLFunc {

    /** 签名：所给字符串的 md5 */
    public static native String getSolnomexSign(String data);

    /** AES 密钥（来自配置 ML_APPKEY） */
    public static native String getEnKey();

    /** 用 AESEncode 加密 */
    public static native String getEncrypt(String data);

    /** 设备标签 */
    public static native String getUserLabel(Context context);
}
