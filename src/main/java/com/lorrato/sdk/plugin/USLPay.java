/*
 * Thin guard around the payment plugin: while it is null every call is dropped and isSupport
 * returns false. It has no getInstance, so callers hold their own instance and must call init on
 * it.
 */
package com.lorrato.sdk.plugin;

import android.app.Activity;

import com.lorrato.sdk.SLPay;
import com.lorrato.sdk.SLPayParams;
import com.lorrato.sdk.SLPluginFactory;

import java.util.Map;

/**
 * 支付插件门面；init() 之前所有调用都不生效
 */
public class USLPay {
	private SLPay payPlugin;

	public void init() {
		// The cast throws ClassCastException if the configured class does not implement SLPay.
		payPlugin = (SLPay) SLPluginFactory.getInstance().initPlugin(SLPluginFactory.PLUGIN_TYPE_PAY);
	}

	public boolean isSupport(String methodName) {
		if (payPlugin == null) return false;
		return payPlugin.isSupportMethod(methodName);
	}

	public void pay(SLPayParams data) {
		if (payPlugin == null) return;
		payPlugin.pay(data);
	}

	public void toChannelPayExt(Activity activity, SLPayParams data, Map extraParams) {
		if (payPlugin == null) return;
		payPlugin.toChannelPayExt(activity, data, extraParams);
	}
}
