/*
 * Requests device advertising identifiers from the MdidSdkHelper library and forwards them as a
 * JSON string to an AppIdsUpdater. getDeviceIds starts the library call and uses its return code
 * to record whether the identifier is supported. The library then reports back through OnSupport,
 * which packs the support flag and three identifiers into JSON for the listener.
 */
package com.melredor.sdk.deviceUtils;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import org.json.JSONException;
import org.json.JSONObject;

public class MiitHelper implements IIdentifierListener {

    /**
     * Starts true and is cleared only by the three return codes checked in getDeviceIds; any other
     * code leaves it as it is.
     */
    private boolean isSupportOAID;
    private AppIdsUpdater _listener;

    public MiitHelper(AppIdsUpdater callback) {
        this._listener = callback;
        isSupportOAID = true;
    }

    public void getDeviceIds(Context cxt) {
        long timeb = System.currentTimeMillis();
        int nres = CallFromReflect(cxt);
        long timee = System.currentTimeMillis();
        long offset = timee - timeb;

        // 这些返回码表示无法获取OAID
        if (nres == 1008612) {
            isSupportOAID = false;
        } else if (nres == 1008611) {
            isSupportOAID = false;
        } else if (nres == 1008615) {
            isSupportOAID = false;
        }

        Log.d("MiitHelper", "time: " + offset);
        Log.d("MiitHelper", "return value: " + String.valueOf(nres));
    }

    /**
     * Registers this object as the callback listener; if the library call throws, a fixed code is
     * returned instead.
     */
    private int CallFromReflect(Context cxt) {
        try {
            return MdidSdkHelper.InitSdk(cxt, true, this);
        } catch (Exception ex) {
            return 1008614;
        }
    }

    //onSupport回调，处理获取到的oaid等信息
    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {

        // With no supplier there is nothing to report, so the listener is not called for this
        // callback.
        if (_supplier == null) {
            return;
        }

        String oaid = _supplier.getOAID();
        String vaid = _supplier.getVAID();
        String aaid = _supplier.getAAID();

        // JSONObject.put drops the key when the value is null, so a missing identifier is absent
        // from the JSON rather than stored as null.
        JSONObject json = new JSONObject();
        try {
            json.put("support", isSupport ? "true" : "false");
            json.put("OAID", oaid);
            json.put("VAID", vaid);
            json.put("AAID", aaid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (_listener != null) {
            Log.d("MiitHelper", "data: " + json.toString());
            _listener.OnIdsAvalid(json.toString());
        }
    }

    /**
     * 获取是否支持获取oaid
     */
    public boolean getIsSupportOAID() {
        return isSupportOAID;
    }


    /**
     * 获取Ids的回调
     */
    public interface AppIdsUpdater {
        void OnIdsAvalid(String ids);
    }
}
