/*
 * Not a singleton: each instance holds its own pay plugin, and every method returns quietly
 * (isSupport gives false) while that plugin is null.
 */
package com.melredor.sdk.plugin;

import android.app.Activity;

import com.melredor.sdk.MLPay;
import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLPluginFactory;

import java.util.Map;

/**
 * 支付插件门面；init() 之前所有调用都不生效
 */
public class UMLPay {
	private MLPay payPlugin;

	public void init() {
		// A configured class that does not implement MLPay throws ClassCastException here, not
		// inside initPlugin.
		payPlugin = (MLPay) MLPluginFactory.getInstance().initPlugin(MLPluginFactory.PLUGIN_TYPE_PAY);
	}

	public boolean isSupport(String methodName) {
		if (payPlugin == null) return false;
		return payPlugin.isSupportMethod(methodName);
	}

	public void pay(MLPayParams data) {
		if (payPlugin == null) return;
		payPlugin.pay(data);
	}

	public void toChannelPayExt(Activity activity, MLPayParams data, Map extraParams) {
		if (payPlugin == null) return;
		payPlugin.toChannelPayExt(activity, data, extraParams);
	}
}
