package com.solnomex.account;

import org.json.JSONObject;

/**
 * 登录结果回调: onSuccess receives the server's "data" object (or the WeChat code), onFailure the
 * server's result code.
 */
public interface OnLoginListener {
	void onSuccess(JSONObject data);

	void onFailure(int code);
}
