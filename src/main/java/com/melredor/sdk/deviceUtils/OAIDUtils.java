/*
 * Keeps the device OAID in a static field that a MiitHelper callback fills once the library
 * reports identifiers. initMsaId prepares the library and starts the request. getMsaId returns
 * whatever was last stored, which stays null until the callback runs or setMsaId is called.
 */
package com.melredor.sdk.deviceUtils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对接Msa获取OaID
 */
public class OAIDUtils {


    private static boolean isInit = false;
    private static String msaid;
    private static MiitHelper miitHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {
        @Override
        public void OnIdsAvalid(String ids) {
            if (!TextUtils.isEmpty(ids)) {

                JSONObject json;
                try {
                    json = new JSONObject(ids);
                    // optString returns an empty string when the OAID key is absent, so a missing
                    // identifier is stored as empty.
                    String oaid = json.optString("OAID");
                    msaid = oaid;

                } catch (JSONException e) {
                    msaid = "";

                }
            }
        }
    });


    public static void initMsaId(Context cxt) {
        if (isInit) return;
        try {
            // Only above Android 6.0, and only if InitEntry doesn't throw, is isInit set.
            // Otherwise it stays false and every call repeats the request.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                JLibrary.InitEntry(cxt);

                isInit = true;
            }
        } catch (Exception e) {
        }
        if (miitHelper == null) return;
        miitHelper.getDeviceIds(cxt);
        if (!miitHelper.getIsSupportOAID()) {
            Log.d("MLSDK", "不支持获取OAID");
        }

    }

    public static void setMsaId(String msaId) {
        msaid = msaId;
    }

    public static String getMsaId() {
        return msaid;
    }
}
