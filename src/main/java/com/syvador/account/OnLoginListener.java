package com.syvador.account;

import org.json.JSONObject;

/**
 * 账号登录结果回调：成功时为服务端返回的 data（另带 solnomex 标记）
 */
public interface OnLoginListener {
	void onSuccess(JSONObject data);

	void onFailure(int errType);
}
