package com.melredor.sdk;

/**
 * 支付结果
 */
public class MLPayResult {
}
