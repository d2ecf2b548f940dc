/*
 * Coordinates an Android game SDK as a lazily created singleton to which the host forwards its
 * Application and Activity callbacks. onAppAttachBaseContext must run first: it loads sdkParams
 * and metaData, which every config getter reads, and builds the application listeners named in
 * metadata. init(activity) then binds the activity and opens the "AccountVists" preferences that
 * getCache, setCache and the device-id helpers share. It may defer itself or stop to request a
 * phone-state permission; otherwise it submits an InitTask to the shared executor and starts the
 * plugin singletons. postInit parses the init reply and reports to messageHandler or to the
 * registered MelreDorListeners, while login, auth, logout, pay and lifecycle events fan out to
 * listeners and MLActivityCallbacks in registration order. A single pingTimer, armed only by
 * http_Ping when none is pending, keeps at most one heartbeat timer tick queued at a time.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.hume.readapk.HumeSDK;
import com.solnomex.account.HwNoticeActivity;
import com.solnomex.utils.CustomDialog;
import com.melredor.CustomerServiceActivity;
import com.melredor.MelreDorPay;
import com.melredor.NetMessageActivity;
import com.melredor.RealNameActivity;
import com.melredor.WebCustomDiaLog;
import com.syvador.download.MLUpdatePackage;
import com.melredor.menusdk.KFActivity;
import com.melredor.menusdk.MLMUSDK;
import com.melredor.sdk.ball.FloatingView;
import com.melredor.sdk.ball.XFCenterActivity;
import com.melredor.sdk.crash.LogcatManager;
import com.melredor.sdk.log.LogUtil;
import com.melredor.sdk.permission.PermissionManager;
import com.melredor.sdk.plugin.MLAnalytics;
import com.melredor.sdk.plugin.MLDataReport;
import com.melredor.sdk.plugin.UMLDownload;
import com.melredor.sdk.plugin.UMLPush;
import com.melredor.sdk.plugin.UMLShare;
import com.melredor.sdk.plugin.UMLUser;
import com.melredor.sdk.utils.ActivityCheckUtils;
import com.melredor.sdk.utils.EmulatorUtils;
import com.melredor.sdk.utils.PhoneIUtils;
import com.melredor.sdk.utils.ResourceHelper;
import com.melredor.sdk.utils.StringUtils;
import com.melredor.sdk.utils.ThirdGetParamsTool;
import com.melredor.sdk.verify.MelreDorToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MLSDK {
    public static String TAG = "MLSDK";

    /**
     * Created on the first getInstance call; the many MLSDK.getInstance() calls inside this class
     * reach this same object, so all fields below are process-wide state.
     */
    private static MLSDK instance;

    /**
     * Set in onAppAttachBaseContext and used for the logcat recorder and the logic-channel lookup,
     * so those paths need that call to have happened first.
     */
    private Application application;

    /**
     * Loaded in onAppAttachBaseContext; until then every getter that reads it falls back to its
     * default (0, "", false or "default.0").
     */
    private MLSDKParams sdkParams;

    private Bundle metaData;

    /**
     * MelreDorListener objects added through setSDKListener; each on* result method walks this
     * list in insertion order and calls the matching listener method.
     */
    protected List listeners;

    /**
     * MLActivityCallback objects added through setActivityCallback; the Activity lifecycle
     * forwarders below call each one in insertion order.
     */
    private List activityCallbacks;

    /**
     * Rebuilt on every onAppAttachBaseContext call from metadata class names; onAppCreate and
     * onAppConfigurationChanged forward to the same list.
     */
    private List applicationListeners;

    /**
     * The "AccountVists" preferences file behind getCache and setCache; it also holds device ids,
     * the oaid, the visit count and the float-view and permission flags.
     */
    SharedPreferences visitPrefs;

    /**
     * The "AccountMsg" preferences file, used here only for the showHwNoticeActivity string that
     * http_Notice writes as "true" or "false".
     */
    private SharedPreferences msgPrefs;

    /**
     * Loaded in init from the "vists" key (default 1); postInit writes visits + 1 back after each
     * parsed init reply.
     */
    private int visits = 0;

    /**
     * Server time from the init reply minus requestTime; if requestTime is still 0 this equals the
     * server time itself.
     */
    private long curTime = 0;

    private String publicKey = null;

    private String extInfo = null;

    private String accessToken = null;

    String sdkUserId = null;

    /**
     * Set, together with sdkUserId, only when onAuthResult receives a successful token; onLogout
     * flips it to unsuccessful instead of clearing it.
     */
    MelreDorToken uToken = null;

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread regardless of the
     * calling thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    Activity activity;

    /**
     * Tip banner added to the activity's decor view while the phone-state permission is requested;
     * clearPermissionTipView drops the reference.
     */
    TextView permissionTipView;

    Handler messageHandler = new MLSDKMessageHandler(this);

    long requestTime = 0L;

    /**
     * Non-null means a heartbeat tick is scheduled; http_Ping and submitExtraData test it to avoid
     * starting a second chain, and reportTimerTick, onLoginResult and onDestroy set it back to
     * null.
     */
    private Timer pingTimer;

    boolean pingCloseFlag = false;

    int pingTextId;

    /**
     * Holds the last value computed by getImei; it is overwritten on each call rather than used as
     * a cache.
     */
    private String deviceId = null;

    MLUpdatePackage updatePackage;

    MLUserExtraData userExtraData;

    public static final int PAY_FINISH = 10110;

    private String logicChannelPackId;

    private int logicChannel;

    boolean noticeShowing;

    boolean askPermissionDone;

    private String bid;

    String adVertisingId = null;

    String pingMsg;

    String pingTitle;

    /**
     * Created once by startFloatViewTask and reused, so onDestroy and onLoginResult can remove it
     * from mainHandler before it runs.
     */
    Runnable floatViewTask;

    Dialog dialog;

    private String gameUserLabel;

    /**
     * Eight core threads, up to ten; extra threads are only started once the 100-slot queue is
     * full, idle extras die after 3 s, and when all ten are busy and the queue is full the oldest
     * queued task is dropped without notice.
     */
    Executor executor = new ThreadPoolExecutor(
            8,
            10,
            3,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue(100),
            new ThreadPoolExecutor.DiscardOldestPolicy()
    );

    /**
     * Delay in milliseconds before the next heartbeat tick, default three minutes; http_Ping
     * rewrites it from server replies and it keeps its last value between calls.
     */
    long pingInterval = 3 * 60 * 1000;

    /**
     * Protected so only getInstance or a subclass creates instances; the list capacities are
     * sizing hints only.
     */
    protected MLSDK() {
        this.listeners = new ArrayList();
        this.activityCallbacks = new ArrayList(1);
        this.applicationListeners = new ArrayList(2);
    }

    /**
     * Turns one metadata class name into a listener instance, or null for a blank name or a class
     * that cannot be loaded or instantiated.
     */
    private static MLApplicationListener createApplicationListener(String name) {
        if (name == null || MLSDKTools.isNullOrEmpty(name)) {
            return null;
        }

        // A name starting with "." is relative to package com.melredor.sdk, e.g. ".Foo" becomes
        // com.melredor.sdk.Foo. Classes that fail to load or instantiate are skipped by returning
        // null.
        if (name.startsWith(".")) {
            name = "com.melredor.sdk" + name;
        }

        try {
            // The named class must implement MLApplicationListener and have an accessible
            // no-argument constructor, because newInstance is used and the result is cast.
            Class clz = Class.forName(name);
            return (MLApplicationListener) clz.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Not synchronized; the first caller creates the instance, and every later call returns that
     * same object.
     */
    public static MLSDK getInstance() {
        if (instance == null) {
            instance = new MLSDK();
        }
        return instance;
    }

    static {
        //加载底层功能包
        System.loadLibrary("MLFunc");
    }

    /**
     * 将参数拼接为url查询串
     */
    private String buildQueryString(Map paramters) {
        // A null map yields an empty query string and no access token is added.
        if(paramters == null){
            return "";
        }
        //包含扩展渠道sdk时，使用渠道sdk的accessToken
        if(ThirdGetParamsTool.isContainExtSdk()){
            // With an extension SDK present the token comes from the "ext_accessToken" cache
            // entry; if that entry is empty no accessToken key is added and any value already in
            // the map is kept.
            String channelAccessToken = getCache("ext_accessToken");
            if (channelAccessToken != null && channelAccessToken.length() > 0) {
                paramters.put("accessToken",channelAccessToken);
            }
        }else{
            // This puts the token into the caller's own map, so the map passed in is modified as a
            // side effect; a null token becomes an empty "accessToken=" pair below.
            paramters.put("accessToken", getAccessToken());
        }

        Set en = paramters.keySet();
        StringBuffer buffer = new StringBuffer();
        Iterator iterator = en.iterator();

        // The outer loop runs only once, because the return follows as soon as the inner loop has
        // used up the keys; key order is whatever the map's keySet yields.
        while (true) {
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // The eventName entry is never sent, so callers can pass their event map straight
                // through.
                if (key.equalsIgnoreCase("eventName")) {
                    continue;
                }

                // The separator is added before every pair except the first, so the result never
                // starts or ends with "&".
                if (buffer.length() != 0) {
                    buffer.append("&");
                }


                if (paramters.get(key) != null) {
                    try {
                        // Each non-null value is cast to String, so a map holding other value
                        // types throws ClassCastException here.
                        buffer.append(key).append("=").append(URLEncoder.encode((String) paramters.get(key), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null value still emits the key, for example {"a": null} gives "a=".
                    buffer.append(key).append("=");
                }
            }
            // URLEncoder writes spaces as "+" and encodes a real plus as "%2B", so this
            // replacement touches only spaces; for example {"name": "a b"} becomes "name=a%20b".
            return buffer.toString().replaceAll("\\+", "%20");
        }
    }

    /**
     * 通过网页弹窗打开h5页面
     * @param eventFrom 事件来源
     * @param paramters
     */
    public void callMethod(String eventFrom, Map paramters, MLMethodCallBack listener) {
        Log.d(TAG,"callMethod");
        // The encoded parameters go to the dialog through the "webContentData" cache entry rather
        // than as an argument; setCache drops the write when no activity is bound yet.
        setCache("webContentData",buildQueryString(paramters));
        new WebCustomDiaLog.Builder(getContext(), listener).createCommon().show();
    }

    public void customDialog(int code, String apkUrl) {
        // Confirming hands apkUrl to UpdatePackageClickListener, and cancelling goes to
        // ExitAppOnCancelListener; the dialog is built on the bound activity.
        CustomDialog.Builder builder = new CustomDialog.Builder(activity, "R.layout.ml_init_down_toast_warn", "");
        builder.setPositiveButton(new UpdatePackageClickListener(this, apkUrl), new ExitAppOnCancelListener(this));
        builder.createCommon().show();
    }

    public void customDialog(String title) {

        // Confirming runs InitTaskClickListener, while the other button goes to
        // ExitAppOnFailListener.
        CustomDialog.Builder builder = new CustomDialog.Builder(activity, "R.layout.ml_init_toast_warn", title);
        builder.setPositiveButton(new InitTaskClickListener(this), new ExitAppOnFailListener(this));
        builder.createCommon().show();
    }

    //权限页面
    public void customPerDialog(String title) {
        // Confirming runs InitRetryClickListener, while the other button goes to
        // ExitAppClickListener.
        CustomDialog.Builder builder = new CustomDialog.Builder(activity, "R.layout.ml_permission_dialog", "");
        builder.setPositiveButton(new InitRetryClickListener(this), new ExitAppClickListener(this));
        builder.createCommon().show();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getAdReportType() {
        // A missing or unreadable AdReportType both give 0.
        if (sdkParams != null && sdkParams.contains("AdReportType")) {
            try {
                return sdkParams.getInt("AdReportType");
            } catch (Exception ex) {
                return 0;
            }
        }
        return 0;
    }

    public String getAdVertisingID(Activity activity) {
        // The activity argument is not used; a non-empty stored "AdVertisingID" replaces the
        // field, otherwise whatever the field already holds is returned, which may be null.
        String googleAdId = visitPrefs.getString("AdVertisingID", "");
        if (googleAdId != null && googleAdId.length() > 0) {
            adVertisingId = googleAdId;
            return adVertisingId;
        }
        return adVertisingId;
    }

    public int getAppID() {
        // Unlike getHBAppID this read is not wrapped, so any exception from getInt reaches the
        // caller.
        if (sdkParams != null && sdkParams.contains("ML_APPID")) {
            return sdkParams.getInt("ML_APPID");
        }


        return 0;
    }

    public String getAppKey() {
        if (sdkParams != null && sdkParams.contains("ML_APPKEY")) {
            return sdkParams.getString("ML_APPKEY");
        }

        return "";
    }

    public Application getApplication() {
        return this.application;
    }

    public String getBid() {
        // Resolution order is an explicit setBid value, then the HumeSDK channel, then the "BId"
        // parameter, then "default.0"; exceptions from the Hume lookup only move on to the next
        // source.
        if (!StringUtils.isNullorEmpty(bid)) {
            return bid;
        }
        try {
            String h5Bid = getHumeSDKChannel();
            if (!StringUtils.isNullorEmpty(h5Bid)) {
                return h5Bid;
            }
        } catch (Exception e) {

        }
        if (sdkParams != null && sdkParams.contains("BId")) {
            return sdkParams.getString("BId");
        } else {
            return "default.0";
        }
    }

    public String getCache(String key) {
        // Returns "" rather than null when no activity is bound, and opens the preferences lazily
        // on first use.
        if (activity == null) {
            return "";
        }
        if (visitPrefs == null) {

            visitPrefs = activity.getSharedPreferences("AccountVists", activity.MODE_PRIVATE);
        }
        return visitPrefs.getString(key, "");

    }

    public Activity getContext() {
        return this.activity;
    }

    public long getCurTime() {
        return curTime;
    }

    public int getCurrChannel() {
        if (sdkParams != null && sdkParams.contains("ML_Channel")) {
            return sdkParams.getInt("ML_Channel");
        }
        return 0;
    }

    public String getCurrChannelBid() {
        // The channel number and version name are joined with no separator, for example channel
        // 1234533, version "1.0" and bid "default.0" give "12345331.0_default.0".
        return getCurrChannel() + MLSDKTools.getAppVersionName(activity) + "_" + getBid();
    }

    public String getExtInfo() {
        return extInfo;
    }

    public int getHBAppID() {
        if (sdkParams != null && sdkParams.contains("HB_APPID")) {
            try {
                // Both a missing and an unreadable HB_APPID give 0, which isShowFloat treats as no
                // float.
                return sdkParams.getInt("HB_APPID");
            } catch (Exception ex) {
                return 0;
            }
        }
        return 0;
    }

    public String getHumeSDKChannel() {
        try {
            // The channel is only read when a "TouTiao_appid" parameter exists; otherwise, or on
            // any exception, the result is null and getBid falls through to its next source.
            if (sdkParams != null && sdkParams.contains("TouTiao_appid")) {
                HumeSDK.getVersion();
                String channel = HumeSDK.getChannel(MLSDK.getInstance().getContext());
                Log.d(TAG, "getHumeSDKChannel channel" + channel);
                return channel;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    //获取deviceId值
    public String getImei(Activity activity) {
        // The channel id needs at least two digits: a one-digit value such as the default 0 makes
        // substring throw StringIndexOutOfBoundsException before the try block. For example
        // channel 1234533 gives "33".
        String channelID = Integer.toString(MLSDK.getInstance().getCurrChannel());
        String platfrom = channelID.substring(channelID.length() - 2, channelID.length());
        boolean useGeneratedId = false;

        try {
            // Channels ending in 33 or 46, and overseas builds, use a generated id in preference
            // to the IMEI.
            if (Integer.valueOf(platfrom).intValue() == 33 || Integer.valueOf(platfrom).intValue() == 46 || MLSDK.getInstance().isOverseasChannel()) {
                useGeneratedId = true;
            }

            if (useGeneratedId) {
                // A stored "deviceAdId" wins over everything else on this path.
                deviceId = visitPrefs.getString("deviceAdId", "");
                if (!StringUtils.isNullorEmpty(deviceId)) {
                    return deviceId;
                }
                // With no advertising id, a stored "customDeviceId" is reused, or a new default id
                // is generated and stored under that key, so the value stays stable across
                // launches.
                if (StringUtils.isNullorEmpty(adVertisingId)) {
                    deviceId = visitPrefs.getString("customDeviceId", "");

                    if (!StringUtils.isNullorEmpty(deviceId)) {
                        return deviceId;
                    }
                    deviceId = PhoneIUtils.getDefaultId();
                    visitPrefs.edit().putString("customDeviceId", deviceId).commit();
                    return deviceId;
                } else {
                    // With an advertising id known, a fresh default id is stored under
                    // "deviceAdId"; if it comes back empty the code falls through to the IMEI
                    // read.
                    deviceId = PhoneIUtils.getDefaultId();
                    visitPrefs.edit().putString("deviceAdId", deviceId).commit();
                    if (!StringUtils.isNullorEmpty(deviceId)) {
                        return deviceId;
                    }
                }
            }

            // Reached for all other channels, or when the generated id was empty; a
            // SecurityException from this read is handled below.
            deviceId = PhoneIUtils.getIMEI(MLSDK.getInstance().getContext(), 0);

        } catch (SecurityException ex) {
            // This repeats the generated-id choice without first checking the stored "deviceAdId";
            // other channels leave deviceId as it was and continue to the fallback below.
            if (Integer.valueOf(platfrom).intValue() == 33 || Integer.valueOf(platfrom).intValue() == 46 || MLSDK.getInstance().isOverseasChannel()) {
                if (StringUtils.isNullorEmpty(adVertisingId)) {
                    deviceId = visitPrefs.getString("customDeviceId", "");

                    if (!StringUtils.isNullorEmpty(deviceId)) {
                        return deviceId;
                    }
                    deviceId = PhoneIUtils.getDefaultId();
                    visitPrefs.edit().putString("customDeviceId", deviceId).commit();
                    return deviceId;
                } else {
                    deviceId = PhoneIUtils.getDefaultId();
                    visitPrefs.edit().putString("deviceAdId", deviceId).commit();
                    if (!StringUtils.isNullorEmpty(deviceId)) {
                        return deviceId;
                    }
                }
            }
        }

        if (StringUtils.isNullorEmpty(deviceId)) {
            // An OAID is used only on API 24 and above when it is non-empty and passes the
            // placeholder check; it is not stored as customDeviceId.
            if (isAndroidM() && getOAID() != null && getOAID().length() > 0 && !"00000000".equals(getOAID())) {
                deviceId = getOAID();
            } else {
                deviceId = visitPrefs.getString("customDeviceId", "");

                if (!StringUtils.isNullorEmpty(deviceId)) {
                    return deviceId;
                }
                //用Android ID替换IMEI号
                deviceId = MLSDKTools.getAndroidID(MLSDK.getInstance().getContext());

                // The Android ID is stored as "customDeviceId", so later calls return it from the
                // check just above without asking again.
                visitPrefs.edit().putString("customDeviceId", deviceId).commit();
            }

        }
        return deviceId;
    }

    public int getLogicChannel() {
        if (logicChannel > 0) {
            return logicChannel;
        }
        // A positive result is kept in logicChannel; 0 is not kept, so the lookup repeats on each
        // call, and a non-numeric channel suffix makes Integer.valueOf throw
        // NumberFormatException.
        String logicPack = MLSDKTools.getLogicChannel(application, "mlchannel_");

        //判断是否是逻辑渠道，如果是获取逻辑渠道号
        logicChannel = logicPack != null && !TextUtils.isEmpty(logicPack) ? Integer.valueOf(logicPack).intValue() : 0;
        return logicChannel;
    }

    public String getLogicChannelPackId() {
        if (logicChannelPackId != null && logicChannelPackId.length() > 0) {
            return logicChannelPackId;
        }
        String logicPack = MLSDKTools.getLogicChannel(application, "mlchannel_");
        // Only a non-empty value is kept, so an absent logic channel makes every call look it up
        // again and return null.
        logicChannelPackId = logicPack != null && !TextUtils.isEmpty(logicPack) ? logicPack : null;

        return logicChannelPackId;
    }

    public String getMainURL() {
        if (sdkParams != null && sdkParams.contains("ML_URL")) {
            return sdkParams.getString("ML_URL");
        }
        return "";
    }

    public Bundle getMetaData() {
        return metaData;
    }

    public int getNowSDKType() {
        // Same two-digit precondition as getImei; a suffix of 35 or 64 gives type 1, for example
        // 1234564 gives 1 and 1234533 gives 0.
        String channelID = Integer.toString(MLSDK.getInstance().getCurrChannel());
        String platfrom = channelID.substring(channelID.length() - 2, channelID.length());

        int type = 0;
        if (Integer.valueOf(platfrom).intValue() == 35) {
            type = 1;
        } else if (platfrom.startsWith("64")) {
            type = 1;
        }

        return type;
    }

    /**
     * 获取oaid
     */
    public String getOAID() {
        // isAndroidM is true only above API 23, so older devices always get null here.
        if (!isAndroidM()) {
            return null;
        }

        // A non-empty stored "oaid" is returned directly; a freshly read value is persisted only
        // when non-empty, so an empty read is retried next time.
        String oaid = visitPrefs.getString("oaid", "");
        if (oaid != null && oaid.length() > 0) {
            return oaid;
        }
        oaid = PhoneIUtils.getMsaId();
        if (oaid != null && oaid.length() > 0) {
            visitPrefs.edit().putString("oaid", oaid).commit();
        }
        return oaid;
    }

    public void getPackageInfo(MLMethodCallBack listener) {
        // Runs FetchConfigRunnable on a new plain thread rather than on the shared executor.
        new Thread(new FetchConfigRunnable(this, listener)).start();
    }

    public String getPublicKey() {
        return publicKey;
    }


    public boolean getRecordLog() {
        if (sdkParams != null && sdkParams.contains("ML_RecordLog")) {

            return sdkParams.getBoolean("ML_RecordLog");
        }
        return false;
    }

    public MLSDKParams getSDKParams() {
        return this.sdkParams;
    }

    public String getSDKUserID() {
        return sdkUserId;
    }

    public String getSDKVersionCode() {
        if (sdkParams != null && sdkParams.contains("ML_SDK_VERSION_CODE")) {

            return sdkParams.getString("ML_SDK_VERSION_CODE");
        }
        return "";
    }

    public MelreDorToken getUToken() {
        return uToken;
    }

    public MLUserExtraData getUserExtraData() {
        // Only logs when empty; callers must still handle a null return, which is the state after
        // login, logout-free reset in onLoginResult, or onDestroy.
        if (userExtraData == null) {
            LogUtil.d("getuserExtraData is null");
        }
        return userExtraData;
    }

    public int getVists() {

        return visits;
    }

    public void http_Notice(String response) {

        // A null or empty reply, a non-200 result and any parse error all store "false" and show
        // nothing.
        if (response != null && !response.isEmpty()) {
            try {

                JSONObject json = new JSONObject(response);
                int result = json.getInt("result");
                if (result == 200) {

                    // The flag is written before the activity starts, and the whole raw reply is
                    // passed to HwNoticeActivity in the "data" extra.
                    msgPrefs.edit().putString("showHwNoticeActivity", "true").commit();

                    Intent intent = new Intent(getContext(), HwNoticeActivity.class);

                    intent.putExtra("data", response);

                    getContext().startActivity(intent);

                } else {

                    msgPrefs.edit().putString("showHwNoticeActivity", "false").commit();
                    LogUtil.d("Notice result is null");
                }

            } catch (Exception e) {

                msgPrefs.edit().putString("showHwNoticeActivity", "false").commit();
                LogUtil.d("Notice result is null");
            }
        } else {

            LogUtil.d("Notice result is null");
            msgPrefs.edit().putString("showHwNoticeActivity", "false").commit();
        }
    }

    public void http_Ping(String result) {
        try {
            // While either real-name screen is on top, the reply is not parsed; the interval drops
            // to 10 s and a SessionTimerTask is scheduled unless a tick is already pending. The 10
            // s value stays in pingInterval until a later reply changes it.
            if (isTopActivity("com.melredor.RealNameActivity") || isTopActivity("com.lorrato.RealNameActivity")) {
                pingInterval = 10000;
                if (pingTimer != null) {
                    return;
                }
                SessionTimerTask sessionTimerTask = new SessionTimerTask(this);
                pingTimer = new Timer();
                pingTimer.schedule(sessionTimerTask, pingInterval);
                return;
            }
            // Any JSONException from here on is swallowed, and scheduling below still runs, so a
            // malformed reply keeps the heartbeat going with the previous interval.
            JSONObject json = new JSONObject(result);
            int code = json.getInt("result");
            if (code == 200) {

                JSONObject data = json.getJSONObject("data");
                // optLong gives 0 for a missing "nextPing", which falls back to three minutes;
                // other values are used as milliseconds by Timer.schedule.
                pingInterval = data.optLong("nextPing");
                if (pingInterval == 0) {
                    pingInterval = 3 * 60 * 1000;
                }

            }
            // A 302 stores the message, title and close flag for the dialog; with closeFlag the
            // next tick comes after 30 s and the button uses the exit text, without it the
            // interval is left unchanged.
            if (code == 302) {
                JSONObject data = json.getJSONObject("data");

                pingMsg = json.optString("msg");
                pingTitle = data.optString("title");
                pingCloseFlag = data.optBoolean("closeFlag");
                pingTextId = ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.string.ml_tt_ping_btn");
                if (pingCloseFlag) {
                    pingInterval = 30 * 1000;
                    pingTextId = ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.string.ml_tt_ping_exit");
                } else {
                    pingTextId = ResourceHelper.getIdentifier(MLSDK.getInstance().getContext(), "R.string.ml_tt_ping_btn");
                }

                // The dialog is posted to the main looper because this method may run on a worker
                // thread.
                MLSDK.getInstance().runOnMainThread(new ShowNoticeDialogRunnable(this));

            }

            // A 301 opens NetMessageActivity with the reply's url and title; the heartbeat is
            // still rescheduled below.
            if (code == 301) {
                JSONObject data = json.getJSONObject("data");
                String url = data.optString("url");
                String title = data.optString("title");
                Intent intent = new Intent();

                intent.setClass(MLSDK.getInstance().getContext(), NetMessageActivity.class);

                intent.putExtra("url", url);
                intent.putExtra("title", title);

                MLSDK.getInstance().getContext().startActivity(intent);
            }

        } catch (JSONException ex) {
        }

        // Only one timer is ever scheduled: if a tick is pending this reply changes the interval
        // but does not add another timer.
        if (pingTimer != null) {
            return;
        }
        ReportTimerTask reportTimerTask = new ReportTimerTask(this);
        pingTimer = new Timer();
        pingTimer.schedule(reportTimerTask, pingInterval);

    }


    /**
     * SDK的初始化在java层是从此方法开始的。
     * baseActivity   宿主游戏的容器activity 类型  。activity
     */
    public void init(final Activity baseActivity) {
        // The activity must be bound first, since getCache, setCache and most dialogs below depend
        // on it.
        this.activity = baseActivity;

        try{
            // The MSA id helper is started only on API 24 and above when ML_IsSupportOaid is
            // absent, unreadable or true; failures are ignored.
            if(isAndroidM() && isOaidSupported()){
                PhoneIUtils.initMsaId(activity);
            }
        }catch(Exception e){ }
        //打印初始化日志
        LogUtil.d("sdk initing..........");
        //获取访问次数数据缓存 。。。。
        if (visitPrefs == null) {
            // The preferences are reopened only if onAppAttachBaseContext has not already opened
            // them.
            visitPrefs = this.activity.getSharedPreferences("AccountVists", activity.MODE_PRIVATE);
        }
        if (msgPrefs == null) {

            msgPrefs = this.activity.getSharedPreferences("AccountMsg", activity.MODE_PRIVATE);
        }

        // The flag defaults to false, so with ML_IsDelayInit set the first call always defers.
        boolean isExcuteDelayInit = visitPrefs.getBoolean("isExcuteDelayInit", false);

        //如果开启了延迟加载判断是否执行过了延迟加载，如果是true，说明已经执行过了
        if (isDelayInit() && !isExcuteDelayInit) {
            // new Handler() binds to the calling thread's looper, so init must be called on a
            // thread with a Looper, normally the main thread. The method returns here, and the
            // rest of init only runs on a call that finds isExcuteDelayInit set or delay switched
            // off.
            new Handler().postDelayed(new DelayedInitRunnable(this), 2500);
            return;
        }

        //检测所有activity manifest中文件是否拷贝到合并的manifest中
        ActivityCheckUtils.isAllActivityCopy(baseActivity);

        //获取是否跳过权限申请。
        boolean skipRequestPermission = skipRequestPermission();
        // The flag is persisted before the request is made, so the permission prompt is shown at
        // most once per install even if the app is killed mid-request.
        askPermissionDone = visitPrefs.getBoolean("isExcuteAskPermission", false);
        Log.d("MLSDK", "isExcuteAskPermission\uff1a" + askPermissionDone);

        //未申请过权限、未跳过权限申请且基础权限未全部允许时申请权限
        if (baseActivity != null && !baseActivity.isFinishing() && !askPermissionDone && !skipRequestPermission && !PermissionManager.checkBasePermission(baseActivity)) {
            //记录已经申请过了app权限申请
            visitPrefs.edit().putBoolean("isExcuteAskPermission", true).commit();
            //展示权限申请说明
            try {
                // Any failure while building the tip view is ignored, and the permission request
                // below still goes ahead.
                permissionTipView = new TextView(getContext());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                Configuration configuration = baseActivity.getResources().getConfiguration();
                int ori = configuration.orientation;
                if (ori == Configuration.ORIENTATION_PORTRAIT) {
                    // Margins are raw pixels, and portrait leaves an extra 80 px at the top.
                    params.setMargins(40, 80, 40, 40);
                } else {
                    params.setMargins(40, 0, 40, 40);
                }

                permissionTipView.setText("\u8bbe\u5907\u6743\u9650\uff1a\u6211\u4eec\u9700\u8981\u8bfb\u53d6\u4f60\u7684\u7535\u8bdd\u8bbe\u5907\u6743\u9650\u4ee5\u83b7\u53d6\u8bbe\u5907\u4fe1\u606f\uff0c\u7528\u4e8e\u8d26\u53f7\u8bc6\u522b\u548c\u5b89\u5168\u4fdd\u8bc1\u529f\u80fd\u3002");
                permissionTipView.setPadding(20, 20, 20, 20);
                permissionTipView.setBackgroundResource(ResourceHelper.getIdentifier(getContext(), "R.drawable.ml_tt_bg_main"));
                permissionTipView.setGravity(Gravity.CENTER);
                permissionTipView.setTextSize(17);
                permissionTipView.setTextColor(Color.BLACK);
                // The decor view is cast to FrameLayout so the tip can be laid over the whole
                // window.
                FrameLayout layout = (FrameLayout)baseActivity.getWindow().getDecorView();
                layout.addView(permissionTipView, params);
            } catch (Exception e) { }
            //申请权限
            PermissionManager.askForPermission(MLSDK.getInstance().getContext(), new String[]{"android.permission.READ_PHONE_STATE"}, new InitPermissionCallback(this));
            // init stops here; InitPermissionCallback is expected to resume initialisation once the
            // user answers, so nothing below runs twice.
            return;
        }


        // With ML_RecordLog on, logcat capture starts here and is stopped in onDestroy.
        if (getRecordLog()) {
            LogcatManager.getInstance(application).start();
            // 崩溃日志上报到 {ML_URL}/v2/Log
            com.melredor.sdk.log.Log.init(getMainURL() + "/v2/Log");
        }
        // The advertising id is fetched off the UI thread only while it is still unknown.
        if (adVertisingId == null || adVertisingId.length() <= 0) {
            //异步线程获取广告id
            new Thread(new AdvertisingIdRunnable(this)).start();
        }

        // The update helper reports back through messageHandler.
        updatePackage = new MLUpdatePackage(baseActivity, messageHandler);
        //获取访问次数参数
        visits = visitPrefs.getInt("vists", 1);

        //获取sdk配置参数
        MLPluginFactory.getInstance().loadPluginInfo(baseActivity);
        // visits is loaded just above, before the task is submitted, so the visits + 1 that
        // postInit writes is based on the stored count.
        try {
            LogUtil.d("sdk initinged..........");
            InitTask initTask = new InitTask(this);
            //并发线程异步启动
            initTask.executeOnExecutor(executor);
        } catch (Exception ex) {
            LogUtil.d("init fail:" + ex.getMessage());
        }
        // For channels longer than five digits the first five become the parent id, for example
        // 1234533 gives "12345"; shorter channels store null for "appId@channel".
        String channelA = MLSDK.getInstance().getCurrChannel() + "";
        String parentChannelID = null;
        if (channelA == null) {
            parentChannelID = null;
        } else if (channelA.length() > 5) {
            parentChannelID = channelA.substring(0, 5);
        }

        // Role and token entries for the current channel are reset on every init, so stale role
        // data from an earlier session is not reused.
        setCache("roleInfo.roleId@" + MLSDK.getInstance().getCurrChannel(), "");
        setCache("roleInfo.roleName@" + MLSDK.getInstance().getCurrChannel(), "");
        setCache("roleInfo.roleLevel@" + MLSDK.getInstance().getCurrChannel(), "");
        setCache("roleInfo.serverId@" + MLSDK.getInstance().getCurrChannel(), "");
        setCache("roleInfo.serverName@" + MLSDK.getInstance().getCurrChannel(), "");
        setCache("userInfo.accessToken@" + MLSDK.getInstance().getCurrChannel(), "");
        setCache("appId@" + MLSDK.getInstance().getCurrChannel(), parentChannelID);
        setCache("appKey@" + MLSDK.getInstance().getCurrChannel(), MLSDK.getInstance().getAppKey());
        setCache("channelId@" + MLSDK.getInstance().getCurrChannel(), channelA);
        setCache("mainHost@" + MLSDK.getInstance().getCurrChannel(), MLSDK.getInstance().getMainURL());

        // The plugins start in this fixed order; only a failure in UMLUser is caught, so an
        // exception from any other plugin stops the remaining ones.
        UMLPush.getInstance().init();
        try{
        UMLUser.getInstance().init();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        MelreDorPay.getInstance().init();
        UMLShare.getInstance().init();
        MLAnalytics.getInstance().init();

        UMLDownload.getInstance().init();
        MLDataReport.getInstance().init();

    }

    public boolean isAndroidM() {
        // Despite the name, this is true only for API 24 and above, not for API 23 itself.
        return android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }

    public boolean isAuth() {
        // Only null counts as unauthenticated, so an empty ML_URL still enables login
        // verification.
        return getMainURL() != null;
    }

    public boolean isDelayInit() {
        // Missing ML_IsDelayInit means no delay.
        if (sdkParams != null && sdkParams.contains("ML_IsDelayInit")) {
            return sdkParams.getBoolean("ML_IsDelayInit");
        }
        return false;
    }

    /**
     * Minimum gap in milliseconds between calls for isFastClick to return true.
     */
    private final int fastClickIntervalMs = 3000;
    private long lastClickTime;

    public boolean isFastClick() {
        long nowClickTime = System.currentTimeMillis();
        // The result is true when at least 3000 ms have passed since the previous call, and the
        // time is recorded on every call; for example calls at 0 ms, 1000 ms and 5000 ms return
        // true, false, true when lastClickTime started at 0.
        boolean isfastClick = nowClickTime - this.lastClickTime >= fastClickIntervalMs;
        this.lastClickTime = nowClickTime;
        return isfastClick;
    }

    /**
     * 判断是否是海外渠道投放
     */
    public boolean isOverseasChannel() {
        // True only when the metadata value is exactly "haiwai".
        return (metaData != null && metaData.containsKey("app_channel_overseas") && metaData.getString("app_channel_overseas").equals("haiwai"));
    }

    public boolean isShowFloat(){
        int hbAppID = getHBAppID();
        // True only for HB_APPID values above 168, so both a missing and an unreadable id give
        // false.
        if(hbAppID != 0 && hbAppID > 168){
            return true;
        }else{
            return false;
        }
    }

    public boolean isTopActivity(String className) {
        // Needs a bound activity; the first running task's top activity is checked by substring
        // match on its class name.
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo info = manager.getRunningTasks(1).get(0);
        ComponentName cn = info.topActivity;
        LogUtil.d("isTopActivity = " + cn.getClassName());
        boolean isTop = cn.getClassName().contains(className);
        LogUtil.d("isTop = " + isTop);
        return isTop;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each Activity lifecycle forwarder below follows this shape: every registered callback is
        // called in registration order, and an exception from one stops the rest.
        if (this.activityCallbacks != null) {
            Iterator iterator = this.activityCallbacks.iterator();

            while (iterator.hasNext()) {
                MLActivityCallback callback = (MLActivityCallback) iterator.next();
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    public void onAppAttachBaseContext(Application app, Context base) {
        // Must run from Application.attachBaseContext before init: it installs MultiDex and loads
        // params, metadata and preferences from the base context. metaData must not be null here,
        // because containsKey is called on it directly.
        MultiDex.install(app);
        // Clearing first keeps listeners from piling up if this is called more than once.
        applicationListeners.clear();
        this.application = app;
        visitPrefs = base.getSharedPreferences("AccountVists", base.MODE_PRIVATE);
        msgPrefs = base.getSharedPreferences("AccountMsg", base.MODE_PRIVATE);
        this.sdkParams = MLPluginFactory.getInstance().getSDKParams(base);
        this.metaData = MLPluginFactory.getInstance().getMetaData(base);
        String listenerNames;
        MLApplicationListener mlAppListener;

        if (this.metaData.containsKey("ML_APPLICATION_PROXY_NAME")) {

            listenerNames = this.metaData.getString("ML_APPLICATION_PROXY_NAME");

            // A comma-separated list such as ".Foo,com.example.Bar" gives two listeners, in that
            // order; blank entries and classes that fail to load are skipped.
            String[] names = listenerNames.split(",");
            int count = names.length;

            for (int i = 0; i < count; ++i) {
                String clsName = names[i];
                if (!TextUtils.isEmpty(clsName)) {
                    LogUtil.d("add a new application listener:" + clsName);
                    mlAppListener = createApplicationListener(clsName);
                    if (mlAppListener != null) {
                        this.applicationListeners.add(mlAppListener);
                    }
                }
            }
        }


        // The game's own application listener is added after all proxy listeners, so it receives
        // each callback last.
        if (this.metaData.containsKey("ML_Game_Application")) {
            listenerNames = this.metaData.getString("ML_Game_Application");
            mlAppListener = createApplicationListener(listenerNames);
            if (mlAppListener != null) {
                LogUtil.d("add a game application listener:" + listenerNames);
                this.applicationListeners.add(mlAppListener);
            }
        }

        // Listeners get the base context immediately, while the application is still attaching.
        Iterator iterator = this.applicationListeners.iterator();

        while (iterator.hasNext()) {
            MLApplicationListener listener = (MLApplicationListener) iterator.next();
            listener.onProxyAttachBaseContext(base);
        }

    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        // Forwards to the application listeners built in onAppAttachBaseContext, so it reaches
        // nobody if that call has not happened.
        Iterator iterator = this.applicationListeners.iterator();

        while (iterator.hasNext()) {
            MLApplicationListener listener = (MLApplicationListener) iterator.next();
            listener.onProxyConfigurationChanged(newConfig);
        }

    }

    public void onAppCreate(Application application) {
        Iterator iterator = this.applicationListeners.iterator();

        while (iterator.hasNext()) {
            MLApplicationListener listener = (MLApplicationListener) iterator.next();
            listener.onProxyCreate();
        }

    }

    public void onBackPressed() {
        if (this.activityCallbacks != null) {
            Iterator iterator = this.activityCallbacks.iterator();

            while (iterator.hasNext()) {
                MLActivityCallback callback = (MLActivityCallback) iterator.next();
                callback.onBackPressed();
            }
        }

    }

    public Bitmap onBitmap() {

        // Every listener is asked, and the bitmap from the last one wins; with no listeners the
        // result is null.
        Bitmap b = null;
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            MelreDorListener listener = (MelreDorListener) iterator.next();
            b = listener.onBitmap();
        }
        return b;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (this.activityCallbacks != null) {
            Iterator iterator = this.activityCallbacks.iterator();

            while (iterator.hasNext()) {
                MLActivityCallback callback = (MLActivityCallback) iterator.next();
                callback.onConfigurationChanged(newConfig);
            }

        }
    }

    public void onCreate() {
        if (this.activityCallbacks != null) {
            Iterator iterator = this.activityCallbacks.iterator();

            while (iterator.hasNext()) {
                MLActivityCallback callback = (MLActivityCallback) iterator.next();
                callback.onCreate();
            }
        }

    }

    public void onCustomData(String msg) {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            MelreDorListener listener = (MelreDorListener) iterator.next();
            listener.onCustomData(msg);
        }

    }

    public void onDestroy() {
        LogUtil.d("onDestroy....");
        // Logcat capture is stopped only when it was started under the same ML_RecordLog setting.
        if (this.getRecordLog()) {
            LogcatManager.getInstance(application).stop();
        }
        if (activityCallbacks != null) {
            Iterator iterator = activityCallbacks.iterator();

            while (iterator.hasNext()) {
                MLActivityCallback callback = (MLActivityCallback) iterator.next();
                callback.onDestroy();
            }
        }

        // A float-view task still waiting on mainHandler is cancelled so it does not run after
        // destroy.
        if (floatViewTask != null) {
            mainHandler.removeCallbacks(floatViewTask);
        }
        // Cancelling and nulling the timer ends the heartbeat chain; a later http_Ping can start a
        // new one.
        if (pingTimer != null) {
            pingTimer.cancel();
            pingTimer = null;
        }
        try{
            boolean isEmu = EmulatorUtils.isEmulator(MLSDK.getInstance().getContext());
            boolean showFloat = false;
            boolean flagSL = false;
            String thirdExtData = getCache("showFloat@ML");
            String slExtData = getCache("showFloat@SL");

            // The SL setting is used only when the ML entry is empty, for example ML "" and SL
            // "true" gives true, but ML "false" and SL "true" gives false.
            if (thirdExtData.equals("") && slExtData.equalsIgnoreCase("true")) {
                flagSL = true;
            }

            // The floating view is never removed on an emulator, and errors during this check are
            // ignored.
            if (!isEmu && ( thirdExtData.equalsIgnoreCase("true") || flagSL)) {
                showFloat = true;
            }


            if (showFloat && MLSDK.getInstance().getContext() != null) {
                FloatingView.get(MLSDK.getInstance().getContext()).remove();
            }
        }catch (Exception e){
        }
        // Role data is dropped, so saveKFData after a restart sends no server or role fields until
        // the game submits them again.
        userExtraData = null;
    }

    public void onInitResult(MLInitResult result) {
        // Every listener receives the same result object, in registration order.
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            MelreDorListener listener = (MelreDorListener) iterator.next();
            listener.onInitResult(result);
        }

    }

    public void onLoginResult(Map params) {

        // Listeners hear of the login before verification starts.
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            MelreDorListener listener = (MelreDorListener) iterator.next();
            listener.onLoginResult(params);
        }
        // Verification runs on the shared executor with the same params map only when isAuth
        // holds.
        if (isAuth()) {
            LoginVerifyTask task = new LoginVerifyTask(this);
            task.executeOnExecutor(executor, params);
        }
        // The previous account's float task and heartbeat are stopped so the new session starts
        // clean; a later enterGame or createRole restarts pinging.
        if (floatViewTask != null) {
            mainHandler.removeCallbacks(floatViewTask);
        }
        if (pingTimer != null) {
            pingTimer.cancel();
            pingTimer = null;
        }
        userExtraData = null;


    }

    //处理登录验证结果
    void onAuthResult(MelreDorToken authResult) {
        // Only a successful token replaces sdkUserId and uToken, so a failed attempt keeps the
        // previous values, while listeners below still hear about the failure.
        if (authResult.isSuc()) {
            sdkUserId = authResult.getSdkUserID();
            uToken = authResult;
        }
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            MelreDorListener listener = (MelreDorListener) iterator.next();
            listener.onAuthResult(authResult);
        }
        // The float view is scheduled whether or not authentication succeeded.
        openFloatView();
        if (authResult.isSuc()) {
            // Same two-digit channel precondition as getImei; uToken here is the token just
            // stored, since this branch needs success.
            String channelID = Integer.toString(getInstance().getCurrChannel());
            String platfrom = channelID.substring(channelID.length() - 2, channelID.length());
            //游客账号提示绑定
            if (uToken.getGuestFlag() == 1 && Integer.valueOf(platfrom).intValue() == 33) {
                CustomDialog.Builder builder = new CustomDialog.Builder(activity, "R.layout.ml_hw_dialog_toast", "");
                builder.setPositiveButton(new GuestBindClickListener(this), new DismissClickListener(this));
                builder.createCommon().show();
            }
            // Refreshes the stored customer-service query string with the current role data, if
            // any.
            saveKFData();
            // The menu view is shown only when postInit stored "showFloatView" as "true", and the
            // flag is cleared afterwards so it appears once per init.
            if ((Integer.valueOf(platfrom).intValue() == 33 || getInstance().isOverseasChannel())
                    && visitPrefs.getString("showFloatView", "").equals("true")) {
                MLMUSDK.getInstance().init(getContext());
                MLMUSDK.getInstance().showMenuView(100.0F);
                visitPrefs.edit().putString("showFloatView", "").commit();
            }
            // A real-name requirement opens RealNameActivity and returns, so the account-binding
            // screen below is not shown in the same call.
            if (uToken.getRealNameFlag() == 1) {
                Intent intent = new Intent(activity, RealNameActivity.class);
                intent.putExtra("fromActivity", "Login");
                activity.startActivity(intent);
                return;
            }
            if (uToken.getBindUserFlag()) {
                Intent intent = new Intent(activity, XFCenterActivity.class);
                intent.putExtra("title", "\u7ed1\u5b9a\u8d26\u53f7");
                intent.putExtra("fromActivity", "bindAccount");
                activity.startActivity(intent);
            }
        }
    }

    public void onLogout() {
        // After a successful login the first call marks the token unsuccessful; later calls return
        // here without notifying anyone until the next successful auth. With no token at all,
        // listeners are notified on every call.
        if (uToken != null && !uToken.isSuc()) {
            return;
        }
        // The token is cleared in place and the refresh token and channel role entries are
        // emptied, but sdkUserId keeps its value.
        if (getInstance().getUToken() != null) {
            getInstance().getUToken().setSuc(false);
            getInstance().getUToken().setToken("");
            setCache("MLRefreshToken", "");
            setCache("roleInfo.roleId@" + MLSDK.getInstance().getCurrChannel(), "");
            setCache("roleInfo.roleName@" + MLSDK.getInstance().getCurrChannel(), "");
            setCache("roleInfo.roleLevel@" + MLSDK.getInstance().getCurrChannel(), "");
            setCache("roleInfo.serverId@" + MLSDK.getInstance().getCurrChannel(), "");
            setCache("roleInfo.serverName@" + MLSDK.getInstance().getCurrChannel(), "");
            setCache("userInfo.accessToken@" + MLSDK.getInstance().getCurrChannel(), "");

        }
        Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            MelreDorListener listener = (MelreDorListener) iterator.next();
            listener.onLogout();
        }
    }

    public void onNewIntent(Intent intent) {
        if (activityCallbacks != null) {
            Iterator iterator = activityCallbacks.iterator();

            while (iterator.hasNext()) {
                MLActivityCallback callback = (MLActivityCallback) iterator.next();
                callback.onNewIntent(intent);
            }
        }

    }

    public void onPause() {
        if (this.activityCallbacks != null) {
            Iterator iterator = this.activityCallbacks.iterator();

            while (iterator.hasNext()) {
                MLActivityCallback callback = (MLActivityCallback) iterator.next();
                callback.onPause();
            }
        }

    }

    public void onPayResult(MLPayResult result) {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            MelreDorListener listener = (MelreDorListener) iterator.next();
            listener.onPayResult(result);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (this.activityCallbacks != null) {
            Iterator iterator = this.activityCallbacks.iterator();

            while (iterator.hasNext()) {
                MLActivityCallback callback = (MLActivityCallback) iterator.next();
                callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }


        }

        // The SDK's own permission manager gets the result after all activity callbacks.
        PermissionManager.onRequestPermissionResult(requestCode, permissions, grantResults);
        //更新包的安装权限由两套 SDK 共用的 com.syvador 权限管理申请
        com.syvador.sdk.permission.PermissionManager.onRequestPermissionResult(requestCode, permissions, grantResults);

    }

    public void onRestart() {
        if (this.activityCallbacks != null) {
            Iterator iterator = this.activityCallbacks.iterator();

            while (iterator.hasNext()) {
                MLActivityCallback callback = (MLActivityCallback) iterator.next();
                callback.onRestart();
            }
        }

    }

    public void onResult(int code, String message) {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            MelreDorListener listener = (MelreDorListener) iterator.next();
            listener.onResult(code, message);
        }

    }

    public void onResume() {
        if (this.activityCallbacks != null) {
            Iterator iterator = this.activityCallbacks.iterator();

            while (iterator.hasNext()) {
                MLActivityCallback callback = (MLActivityCallback) iterator.next();
                callback.onResume();
            }
        }

    }

    public void onSaveInstanceState(Bundle outState) {
        if (this.activityCallbacks != null) {
            Iterator iterator = this.activityCallbacks.iterator();

            while (iterator.hasNext()) {
                MLActivityCallback callback = (MLActivityCallback) iterator.next();
                callback.onSaveInstanceState(outState);
            }
        }

    }

    public void onScreenCapturer(IScreenCapturerCallBack mScreenCapturerCallBack) {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            MelreDorListener listener = (MelreDorListener) iterator.next();
            listener.onScreenCapturer(mScreenCapturerCallBack);
        }
    }

    public void onStart() {
        if (this.activityCallbacks != null) {
            Iterator iterator = this.activityCallbacks.iterator();

            while (iterator.hasNext()) {
                MLActivityCallback callback = (MLActivityCallback) iterator.next();
                callback.onStart();
            }
        }

    }

    public void onStop() {
        if (this.activityCallbacks != null) {
            Iterator iterator = this.activityCallbacks.iterator();

            while (iterator.hasNext()) {
                MLActivityCallback callback = (MLActivityCallback) iterator.next();
                callback.onStop();
            }
        }

    }

    public void onSwitchAccount() {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            MelreDorListener listener = (MelreDorListener) iterator.next();
            listener.onSwitchAccount();
        }

    }

    public void onSwitchAccount(Map params) {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            MelreDorListener listener = (MelreDorListener) iterator.next();
            listener.onSwitchAccount(params);
        }
        // The mere presence of "isSkipAuthTask" skips verification, whatever its value; unlike
        // onLoginResult, isAuth is not checked.
        if (params == null || !params.containsKey("isSkipAuthTask")) {
            LoginVerifyTask task = new LoginVerifyTask(this);
            task.executeOnExecutor(executor, params);
        }

    }

    public void openFloatView() {
        LogUtil.d("openFloatView");
        // new Handler() needs a looper on the calling thread; this runnable is a separate instance
        // that is not stored in floatViewTask, so removeCallbacks(floatViewTask) does not affect
        // it.
        new Handler().postDelayed(new FloatViewInitTask(this), 2000);

    }

    //在主线程执行浮窗任务
    void startFloatViewTask() {
        // Reusing one instance is what lets onDestroy and onLoginResult remove a pending run.
        if (floatViewTask == null) {
            floatViewTask = new FloatViewInitTask(this);
        }
        mainHandler.postDelayed(floatViewTask, 0);
    }

    void clearPermissionTipView() {
        permissionTipView = null;
    }

    //心跳计时到期：清除计时器，发起下一次心跳
    void reportTimerTick() {
        // The timer reference is cleared before the next ping starts, so the following http_Ping
        // is free to schedule a new tick.
        pingTimer = null;
        new PingTask(this).executeOnExecutor(executor);
    }

    public String getGameUserLabel() {
        return gameUserLabel;
    }

    public void setGameUserLabel(String label) {
        this.gameUserLabel = label;
    }

    //游戏提供的截图
    public Bitmap getShotBitmap() {
        return onBitmap();
    }

    /**
     * mlplatform sdk 初始化调用平台接口返回结果
     * @param result 返回初始化接口的json串数据
     * @return 无
     */
    public void postInit(String result) {
        //返回结果为空，初始化失败
        if (result == null || result.trim().equals("") || result.trim().equals("null")) {
            // Blank, whitespace-only or literal "null" replies are reported as failure code 32.
            postMessage(32, "result is null");
            LogUtil.d("初始化失败：result is null");
            return;
        }

        //处理初始化返回参数
        if (result.startsWith("sdkerror1")) {
            // A reply starting with "sdkerror1" carries a transport error after the "sdkerror1:"
            // prefix; DNS and timeout texts are swapped for user-facing messages and anything else
            // is shown as is.
            String errorMsg = "";
            result = result.replace("sdkerror1:", "");
            if (result.contains("Unable to resolve host")) {
                errorMsg = "dns解析失败,请检查网络后重试";
            } else if (result.contains("timed out")) {
                errorMsg = "连接超时，请检查网络后重试";
            } else {
                errorMsg = result;
            }
            postMessage(32, errorMsg);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.getInt("result");
                // The visit count is stored once "result" has been read, whatever its value; for
                // example visits 1 stores 2.
                int currentVisits = visits + 1;
                visitPrefs.edit().putInt("vists", currentVisits).commit();

                if (code == 200) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    // "time", "publicKey" and "extInfo" are required: a missing key throws
                    // JSONException and the init fails with code 32.
                    curTime = data.getLong("time") - requestTime;
                    publicKey = data.getString("publicKey");
                    extInfo = data.getString("extInfo");

                    // Channel ids count as real only when longer than five characters; shorter or
                    // empty cached values are treated as absent.
                    String tchannel = getInstance().getCache("channelId@Third");
                    String slchannel = getInstance().getCache("channelId@SL");

                    Log.d("MLSDK", "main init........");
                    Log.d("MLSDK", "thirdChannel:" + tchannel + "--------slChannel:" + slchannel);
                    //根据渠道sdk或平台sdk，决定将参数与那一方关联
                    if (tchannel.length() > 5) {
                        //嵌套渠道关联模式
                        getInstance().setCache("childId@" + getInstance().getCurrChannel(), tchannel);
                        // This builds a two-step chain; for example with current 1234533, Third
                        // "1234599" and SL "1234577", childId@1234533 is "1234599" and
                        // childId@1234599 is "1234577", which saveKFData later follows.
                        getInstance().setCache("childId@" + tchannel, slchannel);
                    } else {
                        //没有嵌套渠道SDK时，关联平台自己的渠道号
                        if (slchannel.length() > 5) {
                            getInstance().setCache("childId@" + getInstance().getCurrChannel(), slchannel);
                        } else {
                            getInstance().setCache("childId@" + getInstance().getCurrChannel(), "");
                        }
                    }
                    String gameUrl = data.optString("gameUrl");
                    // flag is required; each bit below is tested on its own, and negative values
                    // skip all of them, for example 0x300 starts a ping and turns the float view
                    // on.
                    int flag = data.getInt("flag");

                    // Bit 0x100 starts the heartbeat immediately on the shared executor.
                    if (flag >= 0 && (flag & 0x100) == 0x100) {
                        new PingTask(this).executeOnExecutor(executor);
                    }
                    // Bit 0x800 sets "flag3" to true; nothing here sets it back to false.
                    if (flag >= 0 && (flag & 0x0800) == 0x0800) {
                        LogUtil.d("flag3");
                        visitPrefs.edit().putBoolean("flag3", true).commit();
                    }
                    // Bit 0x200 drives both "showFloatView", read by onAuthResult, and
                    // "showFloat@ML", read by onDestroy; when clear both are reset.
                    if (flag >= 0 && (flag & 0x0200) == 0x0200) {
                        LogUtil.d("showFloatView:true");
                        visitPrefs.edit().putString("showFloatView", "true").commit();
                        setCache("showFloat@ML","true");
                    } else {
                        LogUtil.d("showFloatView:false");
                        visitPrefs.edit().putString("showFloatView", "").commit();
                        setCache("showFloat@ML","false");
                    }

                    LogUtil.d("LOAD CONFIG suc");
                    MLInitResult initResult = new MLInitResult();
                    // Listeners receive the raw reply text as the extension, so they can read any
                    // field this method does not.
                    initResult.setExtension(result);
                    getInstance().onInitResult(initResult);


                } else if (code == 301) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    // A 301 posts code 30 with the reply's url instead of notifying listeners.
                    postMessage(30, data.optString("url"));
                } else {
                    LogUtil.d("初始化失败:result =  " + code);
                    postMessage(32, "init fail\uff1a" + jsonObject.optString("msg") + " code:" + code);
                }
            } catch (JSONException e) {
                // A reply that is not JSON or lacks a key fails the init like any other failure.
                e.printStackTrace();
                postMessage(32, "init fail\uff1a" + e.getMessage());
            } catch (Exception e) {
                // Any other runtime error is only printed; no message is posted and no listener
                // hears about it.
                e.printStackTrace();
            }
        }
    }

    final void postMessage(int resultCode, String msg) {
        // Codes are the Message.what value handled by messageHandler; this class posts 30, 32 and
        // 33.
        Message message = new Message();
        message.what = resultCode;
        message.obj = msg;
        if (messageHandler != null) {
            messageHandler.sendMessage(message);
        }
    }

    void postResultMessage(String msg) {
        postMessage(33, msg);
    }

    public void runOnMainThread(Runnable runnable) {
        // Posting to the main looper means the runnable runs later even when already called on the
        // UI thread.
        if (mainHandler != null) {
            mainHandler.post(runnable);
        } else if (this.activity != null) {
            this.activity.runOnUiThread(runnable);
        }
    }

    public String saveKFData() {
        // Builds the customer-service query string from game, channel and role data, caches role
        // data per linked channel, and stores the string under "hwkfdata".
        Map eventParamsMap = new HashMap();
        eventParamsMap.put("gameName", MLSDKTools.getAppName(getContext()));
        eventParamsMap.put("packageName", "androidkf");
        eventParamsMap.put("gameType", "休闲");
        String eventGameId = null;
        String eventChannelId = null;

        String channelA = MLSDK.getInstance().getCurrChannel() + "";
        // For a channel longer than five digits the first five become gameId and the full number
        // channelId, for example 1234533 gives "12345" and "1234533"; shorter channels send
        // neither key.
        if (channelA != null && channelA.length() > 5) {
            eventGameId = channelA.substring(0, 5);
            //游戏id    5位数
            eventParamsMap.put("gameId", eventGameId);
            eventChannelId = MLSDK.getInstance().getCurrChannel() + "";

            //渠道id
            eventParamsMap.put("channelId", eventChannelId);
        }
        String eventServerId = null;
        String eventServerName = null;
        String eventRoleId = null;
        String eventRoleName = null;
        String eventRoleLevel = null;
        // Role fields are sent and cached only when the last submitted data has a serverId.
        if (userExtraData != null && userExtraData.getMapUserExtraData() != null && userExtraData.getMapUserExtraData().get("serverId") != null) {
            //服务区id
            eventServerId = (String) userExtraData.getMapUserExtraData().get("serverId");
            //服务区名
            eventServerName = (String) userExtraData.getMapUserExtraData().get("serverName");
            //角色id
            eventRoleId = (String) userExtraData.getMapUserExtraData().get("roleId");
            //角色名
            eventRoleName = (String) userExtraData.getMapUserExtraData().get("roleName");
            eventRoleLevel = (String) userExtraData.getMapUserExtraData().get("roleLevel");

            eventParamsMap.put("serverId", eventServerId);
            eventParamsMap.put("serverName", eventServerName);
            eventParamsMap.put("roleId", eventRoleId);
            eventParamsMap.put("roleName", eventRoleName);
            eventParamsMap.put("roleLevel", eventRoleLevel);
            //缓存角色数据
            String thirdChannelIDKF = MLSDK.getInstance().getCache("childId@" + MLSDK.getInstance().getCurrChannel());

            // Role data is written for the current channel, its childId and that child's childId,
            // following the chain postInit built, and no deeper.
            setRoleCache(getCurrChannel() + "", eventServerId, eventServerName, eventRoleId, eventRoleName, eventRoleLevel);
            if (thirdChannelIDKF != null && thirdChannelIDKF.length() > 0) {
                setRoleCache(thirdChannelIDKF, eventServerId, eventServerName, eventRoleId, eventRoleName, eventRoleLevel);
                String kfChildChild = MLSDK.getInstance().getCache("childId@" + thirdChannelIDKF);
                if (kfChildChild != null && kfChildChild.length() > 0) {
                    setRoleCache(kfChildChild, eventServerId, eventServerName, eventRoleId, eventRoleName, eventRoleLevel);
                }
            }
        }
        // buildQueryString also adds the access token, so the stored string holds the current
        // token.
        String data = buildQueryString(eventParamsMap);

        LogUtil.d(data);
        visitPrefs.edit().putString("hwkfdata", data).commit();
        return data;
    }


    private void setRoleCache(String channelID, String serverId, String serverName, String roleId, String roleName, String roleLevel) {
        // Writes the five role keys for one channel, using the same key names that init and
        // onLogout reset.
        setCache("roleInfo.serverId@" + channelID, serverId);
        setCache("roleInfo.serverName@" + channelID, serverName);
        setCache("roleInfo.roleId@" + channelID, roleId);
        setCache("roleInfo.roleName@" + channelID, roleName);
        setCache("roleInfo.roleLevel@" + channelID, roleLevel);

    }

    public void setAccessToken(String token) {
        this.accessToken = token;
    }

    public void setActivityCallback(MLActivityCallback callback) {
        // Duplicate and null callbacks are ignored, so each callback is called once per event.
        if (!this.activityCallbacks.contains(callback) && callback != null) {
            this.activityCallbacks.add(callback);
        }

    }

    public void setBid(String id) {
        this.bid = id;
    }

    public void setCache(String key, String value) {
        if (activity == null) {
            return;
        }
        if (visitPrefs == null) {
            visitPrefs = activity.getSharedPreferences("AccountVists", activity.MODE_PRIVATE);
        }
        visitPrefs.edit().putString(key, value).commit();
    }

    public void setSDKListener(MelreDorListener listener) {
        // Duplicate and null listeners are ignored, so each listener hears each event once.
        if (!this.listeners.contains(listener) && listener != null) {
            this.listeners.add(listener);
        }

    }

    public void showTips(String msg) {
        // The toast task is posted to the main looper, so this may be called from any thread.
        this.runOnMainThread(new ShowToastTask(this, msg));
    }

    /**
     * 是否跳过权限申请页面。。
     */
    public boolean skipRequestPermission() {
        // True skips the permission request in init; a missing parameter means the request may be
        // shown.
        if (sdkParams != null && sdkParams.contains("ML_RequestPermission")) {

            return sdkParams.getBoolean("ML_RequestPermission");
        }
        return false;
    }

    public void submitExtraData(MLUserExtraData mlUserExtraData) {
        //获取用户数据
        Map userInfoMap = mlUserExtraData.getMapUserExtraData();
        //获取事件名
        String eventName = (String) userInfoMap.get("eventName");
        Log.d("MLSDK", "MLUserExtraData:" + mlUserExtraData);

        // A null eventName skips everything, including the event report; an empty one returns at
        // once.
        if (eventName != null) {
            if (eventName.length() == 0) {
                return;
            } else if (eventName.equals("kf") || eventName.equals("forum")) {


                String platformId = Integer.toString(MLSDK.getInstance().getCurrChannel());

                // For ids longer than two digits, "forum" is allowed only for the channel suffixes
                // listed below, for example 1234502 opens it while 1234533 returns; "kf" is never
                // filtered.
                if (!TextUtils.isEmpty(platformId) && platformId.length() > 2) {
                    String last2 = platformId.substring(platformId.length() - 2, platformId.length());

                    boolean isBuildTool = "02".equals(last2) || "36".equals(last2) || "34".equals(last2) || "61".equals(last2) || "35".equals(last2);

                    if (eventName.equals("forum") && !isBuildTool) {
                        return;
                    }
                }
                // The query string omits eventName and includes the access token; these events
                // open CustomerServiceActivity and return without sending a GameEventTask.
                String customerData = buildQueryString(userInfoMap);

                LogUtil.d("debug:" + customerData);
                Intent customerIntent = new Intent(getContext(), CustomerServiceActivity.class);
                customerIntent.putExtra("extContentUrl", customerData);
                customerIntent.putExtra("type", eventName);
                getContext().startActivity(customerIntent);
                return;
            } else if (eventName.equals("hwkf")) {
                // "hwkf" opens the customer-service screen and then falls through, so this event
                // is also reported below.
                Intent intentKF = new Intent(getContext(), KFActivity.class);
                intentKF.putExtra("kf", "hwkf");
                getContext().startActivity(intentKF);
            }

            try {
                // Every other event reaches the server through GameEventTask on the shared
                // executor; a submit failure is only logged.
                GameEventTask task = new GameEventTask(this);
                task.executeOnExecutor(executor, mlUserExtraData);
            } catch (Exception e) {
                LogUtil.d("submitExtraData fail:" + e.getMessage());
            }
            //升级事件处理
            if (eventName.equals("upgrade")) {
                // Upgrade, enterGame and createRole keep the submitted data and refresh the stored
                // customer-service string.
                userExtraData = mlUserExtraData;
                saveKFData();
            } else if (eventName.equals("enterGame") || eventName.equals("createRole")) {
                userExtraData = mlUserExtraData;
                saveKFData();

                // With a non-empty roleId the server and role ids are persisted, and the heartbeat
                // starts unless a tick is already scheduled.
                if (userInfoMap.get("roleId") != null && ((String) userInfoMap.get("roleId")).length() > 0) {

                    visitPrefs.edit().putString("serverId", (String) userInfoMap.get("serverId")).commit();
                    visitPrefs.edit().putString("roleId", (String) userInfoMap.get("roleId")).commit();
                    if (pingTimer != null) {
                        return;
                    }
                    new PingTask(this).executeOnExecutor(executor, "");
                }


            }

        }
    }


    private boolean isOaidSupported(){
        // A missing or unreadable ML_IsSupportOaid is treated as true, so the MSA helper is
        // started by default.
        if(sdkParams != null && sdkParams.contains("ML_IsSupportOaid")){
            try{
                return sdkParams.getBoolean("ML_IsSupportOaid");
            }catch (Exception e){
                return true;
            }
        }
        return true;
    }
}
