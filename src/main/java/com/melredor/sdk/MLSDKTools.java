/*
 * Static helpers for app, device, network and asset information. Most of them catch every
 * exception and return an empty string, null or an empty map instead of throwing.
 */
package com.melredor.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.InputStream;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * SDK通用工具方法
 */
public class MLSDKTools {

    public static boolean isNullOrEmpty(String str) {
        // Whitespace-only strings count as empty, e.g. "  " trims to length 0.
        return str == null || str.trim().length() == 0;
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        try {
            return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 逻辑渠道号：apk 的 META-INF 下名为 prefix+渠道号 的空文件，没有时返回 null
     */
    public static String getLogicChannel(Context context, String prefix) {
        // Scans the APK's zip entries in order and returns the suffix of the first match, e.g.
        // prefix "ch_" with entry META-INF/ch_1001 gives "1001". An entry named exactly the prefix
        // gives an empty string, not null.
        ZipFile zip = null;
        try {
            zip = new ZipFile(context.getApplicationInfo().sourceDir);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith("META-INF/" + prefix)) {
                    return name.substring(("META-INF/" + prefix).length());
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                // Runs after the early return as well, so the zip file is closed on every path.
                if (zip != null) zip.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static String getAndroidID(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMac() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            // Gives an empty string when there is no wlan0 interface or it reports no hardware
            // address.
            if (mac == null) return "";
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) sb.append(":");
                // Each byte becomes two uppercase hex digits, joined by colons; bytes 0x0A and
                // 0xFF give "0A:FF".
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String GetNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Gives an empty string when there is no active network or it is not connected.
            if (info == null || !info.isConnected()) return "";
            // Wi-Fi is reported as "WIFI"; any other type uses the platform's type name.
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : info.getTypeName();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        // A null context gives an empty string instead of throwing.
        return context == null ? "" : context.getPackageName();
    }

    /**
     * 读取 assets 下的 properties 文件；文件不存在时返回空表
     */
    public static Map<String, String> getAssetPropConfig(Context context, String assetName) {
        Map<String, String> result = new HashMap<String, String>();
        try {
            // A missing asset or a failed load is printed and leaves the map empty.
            InputStream in = context.getAssets().open(assetName);
            Properties props = new Properties();
            props.load(in);
            in.close();
            // Copies every property into a plain HashMap with values untrimmed;
            // MLSDKParams.getString trims them later.
            for (String key : props.stringPropertyNames()) {
                result.put(key, props.getProperty(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
