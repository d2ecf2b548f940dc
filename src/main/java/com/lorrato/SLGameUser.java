/*
 * Lazily created singleton that forwards support checks and login-verification responses straight
 * to the USLUser facade, so both do nothing until USLUser.init() has loaded a user plugin.
 */
package com.lorrato;

import com.lorrato.sdk.plugin.USLUser;

/**
 * 游戏侧的用户入口，转给 USLUser
 */
public class SLGameUser {
	private static SLGameUser instance;

	public static SLGameUser getInstance() {
		if (instance == null) {
			instance = new SLGameUser();
		}
		return instance;
	}

	public boolean isSupport(String methodName) {
		return USLUser.getInstance().isSupport(methodName);
	}

	public void loginResponse(String data) {
		USLUser.getInstance().loginResponse(data);
	}
}
