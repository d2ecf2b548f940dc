/*
 * Channel layer between SLSDK and the account library: initSDK stores the Activity and marks the
 * SDK ready, login opens the library's login and reports the result as a map, payments go through
 * SLGamePay, and checkOrder polls the server on a background thread until orders are paid or
 * abandoned. State lives in the singleton: context and inited are set by initSDK, logined by a
 * successful login, and list is shared between checkOrder and its polling thread. initSDK must run
 * before login, which otherwise only logs an error.
 */
package com.lorrato.sdk.syvador;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.lorrato.SLGamePay;
import com.lorrato.sdk.SLPayParams;
import com.lorrato.sdk.SLPayResult;
import com.lorrato.sdk.SLSDK;
import com.lorrato.sdk.SLSDKParams;
import com.lorrato.sdk.utils.SLHttpUtils;
import com.syvador.account.MelreDor;
import com.syvador.account.OnLoginListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 渠道SDK：登录走 com.syvador.account 的账号界面，支付走 SLGamePay 下单，下单成功后轮询订单状态
 */
public class SyvaDorSDK {

    private static SyvaDorSDK instance;
    private Activity context;
    /**
     * Set only by initSDK; login refuses to start until it is true.
     */
    private boolean inited;
    /**
     * Set on a successful login and cleared by logout, so logout notifies SLSDK at most once per
     * login.
     */
    private boolean logined;
    String TAG = "SyvaDorSDK";
    /** 待查询的订单 */
    List list = new ArrayList();

    private SyvaDorSDK() {}

    public static SyvaDorSDK getInstance() {
        if (instance == null) {
            instance = new SyvaDorSDK();
        }
        return instance;
    }

    public void initSDK(Activity ctx, SLSDKParams params) {
        context = ctx;
        inited = true;
        // Reports code 1 at once; no server call is made, so this step cannot fail.
        SLSDK.getInstance().onResult(1, "init success");
    }

    public void login() {
        if (!inited) {
            Log.e(TAG, "login before init");
            return;
        }
        MelreDor.getInstance().Login(context, new OnLoginListener() {

            @Override
            public void onSuccess(JSONObject data) {
                logined = true;
                // For a "weixin" login the map is {code, solnomex}; for any other loginType it is
                // {userToken, solnomex}, and fields missing from the JSON come through as "" from
                // optString.
                Map<String, String> jsonMap = new HashMap<String, String>();
                // 微信登录交给服务端的是 code，账号登录是 userToken
                if ("weixin".equals(data.optString("loginType"))) {
                    jsonMap.put("code", data.optString("code"));
                } else {
                    jsonMap.put("userToken", data.optString("userToken"));
                }
                jsonMap.put("solnomex", data.optString("solnomex"));
                // Code 4 is sent before the map, so listeners receive the success result first.
                SLSDK.getInstance().onResult(4, "Login success");
                SLSDK.getInstance().onLoginResult(jsonMap);
            }

            @Override
            public void onFailure(int errType) {
                // errType is not passed on; every failure is reported as code 5.
                SLSDK.getInstance().onResult(5, "Login fail");
            }
        });
    }

    /**
     * 登录验证返回的 data；本渠道无需处理
     */
    public void loginResponse(String response) {
    }

    public void logout() {
        // Keeps repeated logout calls, or logout before any login, from firing onLogout.
        if (logined) {
            logined = false;
            SLSDK.getInstance().onLogout();
        }
    }

    public void toChannelPayExt(Activity activity, SLPayParams params, Map extInfo) {
        // Order creation is left to SLGamePay; nothing here starts status polling.
        SLGamePay.getInstance().toGetOrder(activity, params, extInfo);
    }

    /**
     * 订单加入查询列表；列表从空变为非空时启动查询线程：每20秒查询一次 /payment/pay/checkorder，
     * 已支付的订单通知 onPayResult，查询25次仍未支付的订单放弃
     */
    public void checkOrder(SLPayParams params) {
        // Add and size check happen under one lock, so only the call that makes the list non-empty
        // starts a poller; two callers on an empty list see sizes 1 and 2, and only the first
        // starts a thread.
        synchronized (list) {
            list.add(new OrderFind(params.getOrderID()));
            if (list.size() > 1) {
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // Sleeps before the first check, so an order is first queried about 20
                        // seconds after it is added; an interrupt only cuts one wait short.
                        Thread.sleep(20 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    synchronized (list) {
                        for (int i = 0; i < list.size(); i++) {
                            OrderFind order = (OrderFind) list.get(i);
                            // The count rises every round whether or not the order is paid, so an
                            // unpaid order is dropped after 25 rounds, about 500 seconds.
                            order.setCount(order.getCount() + 1);
                            // isPaid makes a blocking HTTP request while the list lock is held, so
                            // checkOrder callers wait until the whole round has finished.
                            if (isPaid(order.getOrderId())) {
                                order.setPayState(true);
                                // Posted to the main thread with an empty SLPayResult, so the
                                // listener cannot tell which order was paid.
                                SLSDK.getInstance().runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SLSDK.getInstance().onPayResult(new SLPayResult());
                                    }
                                });
                            }
                            if (order.getPayState() || order.getCount() >= 25) {
                                // The i-- keeps the index on the element that shifted into the
                                // removed slot, so no order is skipped.
                                list.remove(i--);
                            }
                        }
                        // The thread exits while still holding the lock, so a later checkOrder
                        // adds to an empty list and starts a fresh poller.
                        if (list.size() == 0) {
                            return;
                        }
                    }
                }
            }
        }).start();
    }

    private boolean isPaid(String orderId) {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("orderId", orderId);
        // The channel is sent as a decimal string; the signature is computed from the body and the
        // headers and then added as a header, so it is not part of its own input.
        maps.put("channelId", SLSDK.getInstance().getCurrChannel() + "");
        Map heades = SLHttpUtils.getHeaderParams();
        heades.put("X-App-Sign", SLHttpUtils.Sign(maps, heades, SLSDK.getInstance().getAppKey()));
        String response = SLHttpUtils.sendPost(SLSDK.getInstance().getMainURL() + "/payment/pay/checkorder", maps, heades);
        try {
            // Only a JSON body with result 200 counts as paid; an error string from sendPost is
            // not JSON, so parsing throws and the order stays unpaid for this round.
            return new JSONObject(response).optInt("result") == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * "取消"什么也不做；"确认"通知游戏 exit 事件，关闭 Activity 并结束进程
     */
    public void exit() {
        // The dialog is built on the main thread because exit may be called from any thread; it
        // uses SLSDK's current Activity, not the one stored by initSDK.
        SLSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(SLSDK.getInstance().getContext());
                builder.setTitle("退出框");
                builder.setMessage("确认退出？");
                builder.setCancelable(true);
                // The positive button carries the cancel label and has no listener, so it only
                // dismisses; confirm sits on the neutral button.
                builder.setPositiveButton("取消", null);
                builder.setNeutralButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The exit event reaches the game before finish and System.exit, while the
                        // process is still alive.
                        SLSDK.getInstance().onCustomData("{\"eventName\":\"exit\"}");
                        SLSDK.getInstance().getContext().finish();
                        System.exit(0);
                    }
                });
                builder.create().show();
            }
        });
    }
}
