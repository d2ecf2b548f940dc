package com.lorrato.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.InputStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 第二套SDK的工具方法
 */
public class SLSDKTools {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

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
                if (name.startsWith("META-INF/" + prefix)) {
                    return name.substring(("META-INF/" + prefix).length());
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (zip != null) zip.close();
            } catch (Exception e) {
            }
        }
        return "";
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
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if (!"wlan0".equalsIgnoreCase(nif.getName()) || mac == null) continue;
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(String.format("%02X:", b));
                }
                return sb.substring(0, sb.length() - 1);
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * "WIFI"、"MOBILE"，无网络时为 ""
     */
    public static String GetNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static Map<String, String> getAssetPropConfig(Context context, String assetName) {
        Map<String, String> configs = new HashMap<String, String>();
        try {
            InputStream in = context.getAssets().open(assetName);
            Properties prop = new Properties();
            prop.load(in);
            in.close();
            for (String key : prop.stringPropertyNames()) {
                configs.put(key, prop.getProperty(key).trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return configs;
    }
}
