package com.melredor.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melredor.sdk.MLSDK;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * 设备标识（twin of com.lorrato.sdk.utils.PhoneIUtils, reading the MLSDK state）
 */
public class PhoneIUtils {
    static Class msaClass = null;

    /**
     * "35" plus one digit per Build field, then the last 12 chars of the advertising id; without a
     * usable advertising id a random UUID.
     */
    public static String getDefaultId() {
        // Each field adds its length mod 10 as one digit. For example, BRAND "samsung" (7 chars)
        // adds "7". The result is always "35" plus 13 digits.
        String power = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10 + Build.USER.length() % 10;
        // Built before the lookup so that every failure path returns it. Each call makes a new
        // one, so this fallback id differs on every call.
        String appendID = UUID.randomUUID().toString().toUpperCase();
        try {
            String adID = MLSDK.getInstance().getAdVertisingID(MLSDK.getInstance().getContext());
            if (adID == null || adID.length() == 0) {
                return appendID;
            }
            // An advertising id shorter than 12 chars throws here and falls into the catch, which
            // also returns the UUID.
            return power + adID.substring(adID.length() - 12);
        } catch (Exception e) {
            return appendID;
        }
    }

    /**
     * The result is cached under "ImeiCache"; a failed lookup stores "None" and is not retried.
     */
    public static String getIMEI(Context context, int cardID) {
        String cached = MLSDK.getInstance().getCache("ImeiCache");
        if (!TextUtils.isEmpty(cached)) {
            return cached.equals("None") ? "" : cached;
        }
        String result = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // cardID is used only from API 26 on. Earlier devices return the single getDeviceId.
            result = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei(cardID) : tm.getDeviceId();
        } catch (Exception e) {
            // no telephony service or no READ_PHONE_STATE permission
        }
        MLSDK.getInstance().setCache("ImeiCache", TextUtils.isEmpty(result) ? "None" : result);
        return result == null ? "" : result;
    }

    /**
     * Returns null until initMsaId has loaded the helper class, or if the call fails.
     */
    public static String getMsaId() {
        if (msaClass == null) {
            return null;
        }
        try {
            Method method = msaClass.getDeclaredMethod("getMsaId");
            // getMsaId is called as a static method, and the class object passed in is ignored as
            // the receiver.
            return (String) method.invoke(msaClass);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Loads the OAID helper by name and calls its initMsaId; failures leave msaClass null.
     */
    public static void initMsaId(Context context) {
        try {
            Class clz = Class.forName("com.melredor.sdk.deviceUtils.OAIDUtils");
            clz.getDeclaredMethod("initMsaId", Context.class).invoke(clz, context);
            // Set only after initMsaId returns, so getMsaId never calls into a helper whose init
            // failed.
            msaClass = clz;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
