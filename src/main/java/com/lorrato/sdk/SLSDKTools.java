/*
 * Adds a channel lookup to MLSDKTools' helpers: it opens the installed APK as a zip, looks for an
 * entry under META-INF/ whose name starts with the prefix, and returns the rest of that name.
 */
package com.lorrato.sdk;

import android.content.Context;

import com.melredor.sdk.MLSDKTools;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 第二套SDK的工具方法：与 MLSDKTools 相同，只有逻辑渠道号没有时返回 ""
 */
public class SLSDKTools extends MLSDKTools {

    /**
     * 渠道文件是 apk 中 META-INF/ 下以 prefix 开头的空文件，返回 prefix 之后的部分；没有时返回 ""
     */
    public static String getLogicChannel(Context context, String prefix) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(context.getApplicationInfo().sourceDir);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                // The first matching entry in zip order wins; with prefix "ch_", an entry
                // "META-INF/ch_1005" gives "1005".
                if (name.startsWith("META-INF/" + prefix)) {
                    return name.substring(("META-INF/" + prefix).length());
                }
            }
        } catch (Exception e) {
        } finally {
            // The zip is closed on every path, including the early return from inside the loop.
            try {
                if (zip != null) zip.close();
            } catch (Exception e) {
            }
        }
        // Reached both when nothing matches and when opening or reading the APK fails.
        return "";
    }
}
