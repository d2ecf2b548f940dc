package com.melredor.sdk;

/**
 * 广告上报数据
 */
public class MLAdData {
}
