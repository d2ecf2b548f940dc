package com.melredor.sdk.solnomex;

/**
 * Login progress of ManweiSDK; LoginResultListener moves it to StateLogined.
 */
enum SdkState {
    StateDefault, 
    StateIniting, 
    StateInited, 
    StateLogin, 
    StateLogined;
}
