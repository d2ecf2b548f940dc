/*
 * Routes game requests that arrive as parsed URIs to the MelreDorUser and MelreDorPay singletons
 * for login, logout, the account center, payment and role-data reporting. Query values are read
 * through getParameterVal, so an absent key becomes an empty string. Numeric fields go through
 * parseIntVal, so a bad number becomes 0. The static activity set by setActivity is shared by
 * login, logout, showAccountCenter and pay, which post their SDK calls to its UI thread, so
 * setActivity has to run before any of them.
 */
package com.solmevio.qszc.solnomex;

import android.app.Activity;
import android.net.Uri;

import com.melredor.MelreDorPay;
import com.melredor.MelreDorUser;
import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLUserExtraData;

public class GameInvoke {
    private static Activity activity = null;
    public static boolean isInitSuc = false;
    /**
     * Returns the decoded query value, or an empty string when the key is absent, so callers can
     * pass the result straight to setters and call equals on it without a null check.
     */
    private static String getParameterVal(Uri parsed_uri, String name) {
        String parameterVal = parsed_uri.getQueryParameter(name);
        if(parameterVal == null)
        {
            parameterVal = "";
        }

        return parameterVal;
    }

    // 缺少或不是数字的整数参数按 0 处理
    private static int parseIntVal(String val) {
        // An empty string from getParameterVal also throws here; with itemPrice=6.00 the decimal
        // point makes parseInt fail, so the price sent is 0 rather than 6.
        try {
            return Integer.parseInt(val);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Each call replaces the stored activity, so later UI-thread posts and payments use whichever
     * activity was set last.
     */
    public static void setActivity(Activity activity) {
        GameInvoke.activity = activity;
    }

    public static boolean isSupportShowAccountCenter() {
        return MelreDorUser.getInstance().isSupport("showAccountCenter");
    }

    public static void showAccountCenter() {
        // Support is checked again here on the caller's thread, so the method does nothing when
        // the feature is unsupported; only the SDK call itself is posted.
        if (MelreDorUser.getInstance().isSupport("showAccountCenter")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MelreDorUser.getInstance().showAccountCenter();
                }
            });
        }
    }

    public static void login() {
        // runOnUiThread runs the call at once when already on the UI thread and queues it
        // otherwise, so the SDK login always starts on the UI thread and this method may return
        // before it does.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MelreDorUser.getInstance().login();
            }
        });
    }

    public static void logout() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MelreDorUser.getInstance().logout();
            }
        });
    }

    public static void pay(Uri parsed_uri) {
        // Every value is read on the caller's thread into a final local, so the posted Runnable
        // captures fixed strings.
        final String strServerId = getParameterVal(parsed_uri, "serverId");
        final String strRoleName = getParameterVal(parsed_uri, "playerName");
        final String roleLevel = getParameterVal(parsed_uri, "playerLv");
        final String roleId = getParameterVal(parsed_uri, "playerId");
        final String amount = getParameterVal(parsed_uri, "Payamount");
        final String playerRestOfCoin = getParameterVal(parsed_uri, "playerRestOfCoin");
        final String extension = getParameterVal(parsed_uri, "extension");
        final String price = getParameterVal(parsed_uri, "itemPrice");
        final String itemId = getParameterVal(parsed_uri, "itemId");
        final String itemName = getParameterVal(parsed_uri, "itemName");
        final String paymentDes = getParameterVal(parsed_uri, "paymentDes");
        final String serverName = getParameterVal(parsed_uri, "serverName");
        final String vipLv = getParameterVal(parsed_uri, "playerVipLv");
        final String noticeUrl = getParameterVal(parsed_uri,"noticeUrl");

        activity.runOnUiThread(new Runnable() {
            public void run() {

                MLPayParams payParams = new MLPayParams();
                // Buy count is fixed at 1 and currency at CNY, whatever the URI holds.
                payParams.setBuyNum(1);
                payParams.setCurrency("CNY");
                // Coin count, price and role level are the only parsed integers; playerLv=abc
                // gives level 0, while vip level and the other fields pass through as strings.
                payParams.setCoinNum(parseIntVal(playerRestOfCoin));
                payParams.setExtension(extension);  // 自定义参数
                payParams.setPrice(parseIntVal(price));
                payParams.setProductId(itemId);
                payParams.setProductName( itemName);
                payParams.setProductDesc(paymentDes);
                payParams.setRoleId(roleId); // 设置游戏角色id
                payParams.setRoleLevel(parseIntVal(roleLevel)); // 设置游戏角色等级
                payParams.setRoleName(strRoleName); // 设置游戏角色名称
                payParams.setServerId(strServerId); // 设置游戏服务器id
                payParams.setServerName(serverName);
                payParams.setVip(vipLv);
                payParams.setPayNotifyUrl(noticeUrl);
                MelreDorPay.getInstance().pay(activity, payParams);
            }
        });
    }


    public static void submitExtraData(Uri parsed_uri) {
        // When support is reported missing, nothing is read or sent; unlike the other calls, this
        // one runs on the caller's thread.
        if (MelreDorUser.getInstance().isSupport("submitExtraData")) {
            MLUserExtraData extraData = new MLUserExtraData();

            String eventType = getParameterVal(parsed_uri, "type");
            String roleCTime = getParameterVal(parsed_uri, "playerCTime");
            String roleLevel = getParameterVal(parsed_uri, "playerLv");
            String roleId = getParameterVal(parsed_uri, "playerId");
            String roleName = getParameterVal(parsed_uri, "playerName");
            String roleVipLv = getParameterVal(parsed_uri, "playerVipLv");
            String serverId = getParameterVal(parsed_uri, "serverId");
            String serverName = getParameterVal(parsed_uri, "serverName");

            extraData.setParam("roleId",roleId);
            extraData.setParam("roleName",roleName);
            extraData.setParam("serverId",serverId);
            extraData.setParam("serverName",serverName);
            extraData.setParam("roleLevel",roleLevel);
            extraData.setParam("vipLevel",roleVipLv);
            // The seven params above go out for every event type, and recharge is always the
            // literal -1.
            extraData.setParam("recharge","-1");

            // A missing or unknown type skips every branch and sends only the common params plus
            // eventName.
            if (eventType.equals("enterGame") || eventType.equals("createRole") || eventType.equals("upgrade")) {
                extraData.setParam("roleCTime",roleCTime);
            } else if (eventType.equals("itemChange")) {
                // Item changes pass name, count, reason and balance through as raw strings, so
                // count=-5 is sent as "-5".
                String eventAction = getParameterVal(parsed_uri, "itemName");
                String eventValueStr = getParameterVal(parsed_uri, "count");
                String eventReason = getParameterVal(parsed_uri, "reason");
                String free = getParameterVal(parsed_uri, "balance");
                extraData.setParam("itemName",eventAction);
                extraData.setParam("count",eventValueStr);
                extraData.setParam("reason",eventReason);
                extraData.setParam("balance",free);
            } else if (eventType.equals("chat")) {
                String partyName = getParameterVal(parsed_uri, "chatTo");
                String chatMsg = getParameterVal(parsed_uri, "content");
                extraData.setParam("chatTo",partyName);
                extraData.setParam("content",chatMsg);
            }
            extraData.setParam("eventName",eventType);
            MelreDorUser.getInstance().submitExtraData(extraData);
        }
    }
}
