/*
 * Plain holder with one mutable field, which stays null until setExtension is called.
 */
package com.lorrato.sdk;

/**
 * 初始化结果，extension 为服务端返回的原文
 */
public class SLInitResult {
    private String extension;

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
