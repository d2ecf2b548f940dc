/*
 * Singleton bridge to SLSDK. initSDK registers gameListener with SLSDK and activityCallback with
 * MLSDK, then starts SLSDK. User calls go to USLUser and payments to SLGamePay, after ML data
 * objects are copied field by field into SL ones. Results come back through gameListener, which
 * turns a successful auth into an MLSDK login map and forwards logout, pay, switch, result, bitmap
 * and custom-data events to MLSDK.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.lorrato.SLGamePay;
import com.lorrato.sdk.IScreenCapturerCallBack;
import com.lorrato.sdk.SLGameListener;
import com.lorrato.sdk.SLInitResult;
import com.lorrato.sdk.SLPayParams;
import com.lorrato.sdk.SLPayResult;
import com.lorrato.sdk.SLSDK;
import com.lorrato.sdk.SLUserExtraData;
import com.lorrato.sdk.plugin.USLUser;
import com.lorrato.sdk.verify.SLGameToken;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 第二套SDK（SLSDK）作为 SLMLUser / SLMLPay 插件接入 MLSDK：
 * 启动 SLSDK，把用户和支付调用交给它，把它的结果（登录验证、登出、支付）交回 MLSDK
 */
public class SLMLSDK {
    private static SLMLSDK instance;

    private SLMLSDK() {}

    public static SLMLSDK getInstance() {
        if (instance == null) {
            instance = new SLMLSDK();
        }
        return instance;
    }

    /**
     * SLMLApplication 必须已让 SLSDK 执行过 onAppAttachBaseContext
     */
    public void initSDK(MLSDKParams params) {
        // Both callbacks are registered before SLSDK.init runs, so anything reported during init
        // already has a receiver.
        SLSDK.getInstance().setSDKListener(gameListener);
        MLSDK.getInstance().setActivityCallback(activityCallback);
        // SLSDK gets MLSDK's context, the same object MLPluginFactory passes to plugin
        // constructors.
        SLSDK.getInstance().init(MLSDK.getInstance().getContext());
    }

    /**
     * This and the following user calls forward unchanged to the USLUser singleton.
     */
    public void login() {
        USLUser.getInstance().login();
    }

    public void switchAccount() {
        USLUser.getInstance().switchLogin();
    }

    public void logout() {
        USLUser.getInstance().logout();
    }

    public void exitSDK() {
        USLUser.getInstance().exit();
    }

    public void loginResponse(String data) {
        USLUser.getInstance().loginResponse(data);
    }

    public void customExtraData(String data) {
        USLUser.getInstance().customExtraData(data);
    }

    public void submitData(MLUserExtraData data) {
        // Copies role, server, money and creation-time fields one by one; a field added to
        // MLUserExtraData reaches SLSDK only if it is also copied here.
        SLUserExtraData slData = new SLUserExtraData();
        slData.setDataType(data.getDataType());
        slData.setRoleID(data.getRoleID());
        slData.setRoleName(data.getRoleName());
        slData.setRoleLevel(data.getRoleLevel());
        slData.setServerID(data.getServerID());
        slData.setServerName(data.getServerName());
        slData.setMoneyNum(data.getMoneyNum());
        slData.setRoleCTime(data.getRoleCTime());
        // Extra pairs go through setParam; the casts throw ClassCastException if a key or value is
        // not a String.
        Iterator it = data.getMapUserExtraData().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            slData.setParam((String) entry.getKey(), (String) entry.getValue());
        }
        USLUser.getInstance().submitExtraData(slData);
    }

    public void pay(MLPayParams params) {
        // pay passes SLSDK's stored context, while toChannelPayExt below passes the caller's
        // Activity.
        SLGamePay.getInstance().pay(SLSDK.getInstance().getContext(), toSLPayParams(params));
    }

    public void toChannelPayExt(Activity activity, MLPayParams params, Map extraParams) {
        // extraParams is handed over untouched.
        SLGamePay.getInstance().toChannelPayExt(activity, toSLPayParams(params), extraParams);
    }

    private SLPayParams toSLPayParams(MLPayParams params) {
        // Exactly twelve fields are copied; buyNum, coinNum, vip, orderID and orderExt stay
        // behind.
        SLPayParams slParams = new SLPayParams();
        // Price is copied as the same int, so both sides read it in the same unit.
        slParams.setPrice(params.getPrice());
        slParams.setProductId(params.getProductId());
        slParams.setProductName(params.getProductName());
        slParams.setProductDesc(params.getProductDesc());
        slParams.setRoleId(params.getRoleId());
        slParams.setRoleName(params.getRoleName());
        slParams.setRoleLevel(params.getRoleLevel());
        slParams.setServerId(params.getServerId());
        slParams.setServerName(params.getServerName());
        slParams.setCurrency(params.getCurrency());
        slParams.setPayNotifyUrl(params.getPayNotifyUrl());
        slParams.setExtension(params.getExtension());
        return slParams;
    }

    /**
     * SLSDK 验证通过后把它的 userToken 作为渠道登录结果交给 MLSDK，由 MLSDK 再做自己的登录验证
     */
    private final SLGameListener gameListener = new SLGameListener() {
        @Override
        public void onAuthResult(SLGameToken token) {
            // A null or unsuccessful token reports code 5 with "Login fail" through onResult and
            // returns, so onLoginResult is not called.
            if (token == null || !token.isSuc()) {
                MLSDK.getInstance().onResult(5, "Login fail");
                return;
            }
            Map<String, String> params = new HashMap<String, String>();
            // MLSDK.onLoginResult receives three keys: SLSDK's token as userToken, its user id as
            // userId, and a fixed solnomex entry.
            params.put("userToken", token.getToken());
            params.put("userId", token.getUserID());
            params.put("solnomex", "syvador");
            MLSDK.getInstance().onLoginResult(params);
        }

        @Override
        public Bitmap onBitmap() {
            // SLSDK receives whatever Bitmap MLSDK.onBitmap returns, null included.
            return MLSDK.getInstance().onBitmap();
        }

        @Override
        public void onCustomData(String data) {
            MLSDK.getInstance().onCustomData(data);
        }

        @Override
        public void onInitResult(SLInitResult result) {
        }

        @Override
        public void onLoginResult(Map data) {
        }

        @Override
        public void onLogout() {
            MLSDK.getInstance().onLogout();
        }

        @Override
        public void onPayResult(SLPayResult result) {
            // MLSDK receives a new, empty MLPayResult; none of the SLPayResult's content is
            // carried over.
            MLSDK.getInstance().onPayResult(new MLPayResult());
        }

        @Override
        public void onResult(int code, String msg) {
            // Code and message pass through unchanged.
            MLSDK.getInstance().onResult(code, msg);
        }

        @Override
        public void onScreenCapturer(IScreenCapturerCallBack callBack) {
        }

        @Override
        public void onSwitchAccount() {
            // Only the no-argument switch callback reaches MLSDK.
            MLSDK.getInstance().onSwitchAccount();
        }

        @Override
        public void onSwitchAccount(Map data) {
        }
    };

    /**
     * 游戏 Activity 的生命周期经 MLSDK 转给 SLSDK
     */
    private final MLActivityCallback activityCallback = new MLActivityCallback() {
        // Each lifecycle method forwards its arguments unchanged to SLSDK. Nothing is forwarded
        // until initSDK registers this callback.
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            SLSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onBackPressed() {
            SLSDK.getInstance().onBackPressed();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            SLSDK.getInstance().onConfigurationChanged(newConfig);
        }

        @Override
        public void onCreate() {
            SLSDK.getInstance().onCreate();
        }

        @Override
        public void onDestroy() {
            SLSDK.getInstance().onDestroy();
        }

        @Override
        public void onNewIntent(Intent intent) {
            SLSDK.getInstance().onNewIntent(intent);
        }

        @Override
        public void onPause() {
            SLSDK.getInstance().onPause();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            SLSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        @Override
        public void onRestart() {
            SLSDK.getInstance().onRestart();
        }

        @Override
        public void onResume() {
            SLSDK.getInstance().onResume();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            SLSDK.getInstance().onSaveInstanceState(outState);
        }

        @Override
        public void onStart() {
            SLSDK.getInstance().onStart();
        }

        @Override
        public void onStop() {
            SLSDK.getInstance().onStop();
        }
    };
}
