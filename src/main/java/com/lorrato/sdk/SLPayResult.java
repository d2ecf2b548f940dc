package com.lorrato.sdk;

/**
 * 支付结果，经 SLSDK.onPayResult 交给游戏监听
 */
public class SLPayResult {
}
