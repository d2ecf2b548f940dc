package com.melredor.sdk.solnomex;

/**
 * Login progress of ManweiSDK; LoginResultListener moves it to StateLogined.
 * Order matters: isInited and isLogined compare ordinals, so new states must go in their proper
 * place.
 */
enum SDKState {
	StateDefault,
    StateIniting,
    StateInited,
    StateLogin,
    StateLogined
}
