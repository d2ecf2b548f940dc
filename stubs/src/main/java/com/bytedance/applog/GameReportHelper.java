package com.bytedance.applog;

/**
 * Stand-in for the ad platform's game event reports (not served by the registry): events go to AppLog's logger only.
 */
public class GameReportHelper {

    public static void onEventRegister(String method, boolean success) {
        AppLog.log("register " + method + " " + success);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel, String currency,
                                       boolean success, int amount) {
        AppLog.log("purchase " + id + " " + amount + " " + success);
    }
}
