/*
 * Turns configuration into objects: getSDKParams wraps the asset config, getMetaData reads the
 * manifest meta-data, and initPlugin creates a plugin by reflection from the class name the plugin
 * list maps to its type number. loadPluginInfo must run before initPlugin, because initPlugin
 * returns null while the list is unloaded. Plugin constructors receive SLSDK's current Activity,
 * so that must be set before any plugin is created.
 */
package com.lorrato.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Map;

/**
 * 插件工厂：读取配置（assets/syvador_config.properties）、manifest meta-data 和插件清单
 * （assets/syvador_plugin_config.properties，每行 "插件类型=插件类名"；1 用户插件，2 支付插件），按类型实例化插件。
 */
public class SLPluginFactory {

    /**
     * Only the number matters: initPlugin turns it into the lookup key, and each facade in the
     * plugin package passes one of these.
     */
    public static final int PLUGIN_TYPE_USER = 1;
    public static final int PLUGIN_TYPE_PAY = 2;
    public static final int PLUGIN_TYPE_PUSH = 3;
    public static final int PLUGIN_TYPE_SHARE = 4;
    public static final int PLUGIN_TYPE_ANALYTICS = 5;
    public static final int PLUGIN_TYPE_DOWNLOAD = 6;
    public static final int PLUGIN_TYPE_DATA_REPORT = 7;

    private static SLPluginFactory instance;

    /** 插件清单，只读取一次 */
    Map<String, String> supportedPlugins;

    private SLPluginFactory() {
    }

    public static SLPluginFactory getInstance() {
        if (instance == null) {
            instance = new SLPluginFactory();
        }
        return instance;
    }

    public SLSDKParams getSDKParams(Context context) {
        return new SLSDKParams(SLSDKTools.getAssetPropConfig(context, "syvador_config.properties"));
    }

    public Bundle getMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Falls back to an empty Bundle both when the app has no meta-data and when the lookup
            // throws, so callers never get null.
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Bundle();
    }

    public void loadPluginInfo(Activity activity) {
        // Loaded once and kept for the process; a later call with another Activity does not
        // reload, though a first load that produced null is retried on the next call.
        if (supportedPlugins == null) {
            supportedPlugins = SLSDKTools.getAssetPropConfig(activity, "syvador_plugin_config.properties");
        }
    }

    /**
     * 实例化该类型的插件（构造参数为当前 Activity），没有配置或失败时返回 null
     */
    public Object initPlugin(int type) {
        // Keys are the type as a decimal string, so PLUGIN_TYPE_PAY looks up "2"; an unloaded list
        // or a missing or empty entry yields null.
        String name = supportedPlugins == null ? null : supportedPlugins.get(String.valueOf(type));
        if (SLSDKTools.isNullOrEmpty(name)) {
            return null;
        }
        try {
            // The name is trimmed so trailing spaces in the properties file do not break the
            // lookup; the class needs a public constructor taking exactly an Activity, otherwise
            // the call throws and null is returned.
            return Class.forName(name.trim()).getConstructor(Activity.class).newInstance(SLSDK.getInstance().getContext());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
