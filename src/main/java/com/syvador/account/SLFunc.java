package com.syvador.account;

/**
 * libSLFunc 的 Java 接口（由 SLSDK / Login 加载）
 */
public class SLFunc {
    /**
     * 本地保存账号密码用的密钥，取自应用配置
     */
    public static native String getEnKey();

    /**
     * 请求签名：对 data 取 MD5（32位小写十六进制）
     */
    public static native String getSyvaDorSign(String data);
}
