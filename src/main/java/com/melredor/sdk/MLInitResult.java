/*
 * Mutable holder for the raw init JSON string. It stays null until setExtension is called.
 */
package com.melredor.sdk;

/**
 * 初始化结果，extension 为初始化接口返回的原始 json
 */
public class MLInitResult {
    private String extension;

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
