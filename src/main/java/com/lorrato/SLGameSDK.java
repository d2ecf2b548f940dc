/*
 * Game-facing singleton that returns the current Activity and channel number by asking the SLSDK
 * singleton on every call; it keeps no state of its own.
 */
package com.lorrato;

import android.app.Activity;

import com.lorrato.sdk.SLSDK;

/**
 * 供支付和登录验证取当前 Activity 与渠道号，转给 SLSDK
 */
public class SLGameSDK {
	private static SLGameSDK instance;

	public static SLGameSDK getInstance() {
		if (instance == null) {
			instance = new SLGameSDK();
		}
		return instance;
	}

	public Activity getContext() {
		return SLSDK.getInstance().getContext();
	}

	public int getCurrChannel() {
		return SLSDK.getInstance().getCurrChannel();
	}
}
