/*
 * Loads two property files from the app's assets into static MLSDKParams and answers channel,
 * service URL and flag lookups from them. initProperties must run first. Until it does, or when a
 * file fails to load and its params stay null, every getter returns its default. For the channel
 * and the URL, values in syvador_config.properties take priority over
 * melredor_developer_config.properties.
 */
package com.melredor.sdk.utils;

import android.content.Context;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKParams;
import com.melredor.sdk.MLSDKTools;

import java.util.Map;

/**
 * Properties文件工具类
 * 
 */

public class MLPropertiesUtils {

	private static MLSDKParams overrideParams;

	private static MLSDKParams developerParams;

	private static MLSDKParams loadOverrideParams(Context context) {
		try {
			Map<String, String> properties_override = MLSDKTools.getAssetPropConfig(context, "syvador_config.properties");

			return new MLSDKParams(properties_override);
		} catch (Exception e) {
			// Any failure reading or parsing the file yields null, which the getters treat as a
			// missing file.
			return null;
		}

	}

	// 获取silang_config中的地址
	private static String getOverrideUrl() {
		String url = null;

		if (overrideParams != null && overrideParams.contains("SYVADOR_URL")) {
			url = overrideParams.getString("SYVADOR_URL");
		}

		return url;
	}

	// 获取silang_config中的渠道号
	private static int getOverrideChannel() {
		// 0 stands for no override. An override file that sets SYVADOR_Channel to 0 therefore
		// falls back to the developer value.
		int channel = 0;
		if (overrideParams != null && overrideParams.contains("SYVADOR_Channel")) {
			channel = overrideParams.getInt("SYVADOR_Channel");
		}

		return channel;
	}

	private static MLSDKParams loadDeveloperParams(Context context) {
		try {
			Map<String, String> properties_developer = MLSDKTools.getAssetPropConfig(context, "melredor_developer_config.properties");

			return new MLSDKParams(properties_developer);
		} catch (Exception e) {
			return null;
		}

	}

	public static boolean getIsSLMoGuang() {
		// False unless the developer file sets ML_IsSLMoGuang.
		boolean isSL = false;
		if (developerParams != null && developerParams.contains("ML_IsSLMoGuang")) {
			isSL = developerParams.getBoolean("ML_IsSLMoGuang");
		}

		return isSL;

	}

	public static int getMainChannel() {
		// If any lookup throws, for example getInt on a non-numeric value, the result is 0.
		try {
			// syvador_config中的渠道号优先
			if (overrideParams != null && getOverrideChannel() != 0) {
				return getOverrideChannel();
			} else if (developerParams == null) {
				return 0;
			} else {
				if (!developerParams.contains("ML_Channel")) {
					return 0;
				}

				return developerParams.getInt("ML_Channel");
			}
		} catch (Exception e) {
			return 0;
		}

	}

	/**
	 * 获取主动管理地址
	 */
	public static String getMainServiceUrl() {
		try {
			// syvador_config中的地址优先
			if (overrideParams != null && getOverrideUrl() != null) {
				return getOverrideUrl();
			} else if (developerParams == null) {
				return null;
			} else {
				if (!developerParams.contains("ML_URL")) {
					return null;
				}

				return developerParams.getString("ML_URL");
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static void initProperties() {
		overrideParams = loadOverrideParams(MLSDK.getInstance().getContext());
		developerParams = loadDeveloperParams(MLSDK.getInstance().getContext());
	}

	public static void initProperties(Context context) {
		// Loads the same way as above, but with the Context the caller gives instead of MLSDK's.
		overrideParams = loadOverrideParams(context);
		developerParams = loadDeveloperParams(context);
	}

	public static boolean skipToastPermission() {
		// True when the developer file or its ML_ToastPermission key is missing.
		boolean isOpen = true;

		if (developerParams != null && developerParams.contains("ML_ToastPermission")) {
			isOpen = developerParams.getBoolean("ML_ToastPermission");
		}

		return isOpen;
	}
}
