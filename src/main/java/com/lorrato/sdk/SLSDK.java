/*
 * Singleton hub that configures the SDK from application metadata, runs the signed init request
 * and relays lifecycle and game events to registered listeners. onAppAttachBaseContext must run
 * first: it opens the two preference files, loads params and metadata, and builds the application
 * proxy listeners. init(Activity) then stores the activity, starts each plugin, writes channel and
 * host values into the cache and posts SdkInitRunnable one second later. sdkDealInit runs HttpTask
 * on the shared pool, and its reply comes back through postInit, which turns flag bits into cache
 * entries and either reports success to the SLGameListeners or sends handler messages 30 or 32.
 */
package com.lorrato.sdk;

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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.ball.XFCenterActivity;
import com.syvador.download.MLUpdatePackage;
import com.syvador.sdk.permission.PermissionManager;
import com.syvador.utils.CustomDialog;
import com.lorrato.RealNameActivity;
import com.lorrato.SLGamePay;
import com.lorrato.sdk.plugin.SLAnalytics;
import com.lorrato.sdk.plugin.SLDataReport;
import com.lorrato.sdk.plugin.USLDownload;
import com.lorrato.sdk.plugin.USLPush;
import com.lorrato.sdk.plugin.USLShare;
import com.lorrato.sdk.plugin.USLUser;
import com.lorrato.sdk.utils.PhoneIUtils;
import com.lorrato.sdk.utils.StringUtils;
import com.lorrato.sdk.verify.SLGameToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SLSDK {
    public static final int PAY_FINISH = 10110;
    private static SLSDK instance;
    /**
     * Package-private so that HttpTask logs under the same tag.
     */
    static String TAG = "SLSDK";
    public static boolean isPermission = true;
    /**
     * Activity given to init; until it is set, setCache does nothing and getCache returns "".
     */
    Activity context;
    /**
     * Built in the constructor; postInit sends it what codes 30 and 32, and init also passes it to
     * MLUpdatePackage.
     */
    Handler handler;
    Dialog loadingDialog;
    MLUpdatePackage updatePackage;
    /**
     * Read from the cache in init, defaulting to 1, and sent as X-App-Vists. postInit stores this
     * value plus one, so the field itself changes only when init reads it again.
     */
    private int vistsCount = 0;
    private List pendingList = new ArrayList();
    private String publicKey = null;
    private String accessToken = null;
    private Application application;
    private SLSDKParams sdkParams;
    private Bundle metaData;
    /**
     * SLGameListener entries added by setSDKListener, with no duplicates or null; every event
     * method calls them in the order they were added.
     */
    protected List listeners = new ArrayList();
    /**
     * SLActivityCallback entries added by setActivityCallback; each lifecycle method forwards to
     * all of them in order.
     */
    private List activityCallbacks = new ArrayList(1);
    /**
     * Rebuilt from metadata on every onAppAttachBaseContext call; the proxy listeners come first
     * and the game application listener last.
     */
    private List applicationListeners = new ArrayList(2);
    /**
     * The "AccountVists" preference file. It is opened in onAppAttachBaseContext, or lazily by
     * getCache and setCache once a context exists. init and getImei use it directly, so they throw
     * NullPointerException if it was never opened.
     */
    private SharedPreferences cachePrefs;
    private SharedPreferences accountInfoPrefs;
    String sdkUserID = null;
    SLGameToken uToken = null;
    public static String channle;
    /**
     * Becomes true on the first getChannleExt call; isExtData reports it.
     */
    private boolean extDataFetched = false;
    private HashMap channelExt = null;
    /**
     * Server time from the init reply minus requestStartTime.
     */
    private long curTime = 0L;
    private String extInfo = null;
    /**
     * Bit mask from the init reply; postInit maps single bits to cache and preference entries.
     */
    private int flag;
    /**
     * Written by HttpTask just before the request is signed.
     */
    long requestStartTime = 0;
    /**
     * Cached logic channel; 0 means it has not been resolved, so getLogicChannel looks it up
     * again.
     */
    private int logicChannel;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Protected, so the shared object normally comes from getInstance; each construction builds a
     * new message handler.
     */
    protected SLSDK() {
        initialized();
    }

    private void initialized() {
        this.handler = new SdkMessageHandler(this);
    }

    /**
     * A leading dot is resolved against this package; for example, ".Foo" becomes
     * "com.lorrato.sdk.Foo". The class needs an accessible no-arg constructor. A missing class
     * or a failed construction yields null, and that entry is skipped.
     */
    private static SLApplicationListener createApplicationListener(String className) {
        // Null or empty names give null, and the caller skips them.
        if (className != null && !SLSDKTools.isNullOrEmpty(className)) {
            if (className.startsWith(".")) {
                className = "com.lorrato.sdk" + className;
            }

            try {
                Class clazz = Class.forName(className);
                return (SLApplicationListener)clazz.newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Builds a fresh Message with the code and text; nothing is sent while handler is null.
     */
    private void sendHandlerMessage(int what, String obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        if(this.handler != null) {
            this.handler.sendMessage(message);
        }

    }

    // Handles the verified login token: stores it, notifies listeners and opens real-name or bind-account pages when required.
    void onAuthResult(SLGameToken token) {
        // Only a successful token replaces the stored user id and token; a failed one leaves the
        // previous values in place, but the listeners still receive it.
        if(token.isSuc()) {
            this.sdkUserID = token.getSdkUserID();
            this.uToken = token;
        }

        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            SLGameListener listener = (SLGameListener)iterator.next();
            listener.onAuthResult(token);
        }

        // The real-name check comes first: with getRealNameFlag equal to 1 the method returns, so
        // the bind-account page is not opened even when getBindUserFlag is true.
        if(token.isSuc()) {
            if(this.uToken.getRealNameFlag() == 1) {
                Intent intent = new Intent(this.context, RealNameActivity.class);
                intent.putExtra("fromActivity", "login");
                this.context.startActivity(intent);
                return;
            }
            if(this.uToken.getBindUserFlag()) {
                Intent intent = new Intent(this.context, XFCenterActivity.class);
                intent.putExtra("title", "绑定账号");
                intent.putExtra("fromActivity", "bindAccount");
                this.context.startActivity(intent);
            }
        }
    }

    /**
     * Keys carry the channel as a suffix, for example "roleInfo.roleId@10001". Values are set to
     * "" rather than removed, so getCache returns "" either way; nothing is written while context
     * is null.
     */
    private void clearRoleCache() {
        setCache("roleInfo.roleId@" + getInstance().getCurrChannel(), "");
        setCache("roleInfo.roleName@" + getInstance().getCurrChannel(), "");
        setCache("roleInfo.roleLevel@" + getInstance().getCurrChannel(), "");
        setCache("roleInfo.serverId@" + getInstance().getCurrChannel(), "");
        setCache("roleInfo.serverName@" + getInstance().getCurrChannel(), "");
        setCache("userInfo.accessToken@" + getInstance().getCurrChannel(), "");
    }

    /**
     * Creates the shared instance on the first call; later calls return the same object.
     */
    public static SLSDK getInstance() {
        if(instance == null) {
            instance = new SLSDK();
        }

        return instance;
    }

    /**
     * Update dialog: the positive button passes url to UpdateClickListener, and the other button
     * exits the app.
     */
    public void customDialog(int num, String url) {
        CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(this.context);
        dialogBuilder.setLayoutAndMessage("R.layout.ml_init_down_toast_warn", "");
        dialogBuilder.setPositiveButton(new UpdateClickListener(this, url), new ExitAppClickListener(this));
        dialogBuilder.createCommon().show();
    }

    /**
     * Shows msg in a dialog whose buttons retry init or exit the game.
     */
    public void customDialog(String msg) {
        CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(this.context);
        dialogBuilder.setLayoutAndMessage("R.layout.ml_init_toast_warn", msg);
        dialogBuilder.setPositiveButton(new InitRetryClickListener(this), new ExitGameClickListener(this));
        dialogBuilder.createCommon().show();
    }

    /**
     * Dialog whose buttons re-run init or close the app.
     */
    public void customPerDialog(String msg) {
        CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(this.context, null, msg);
        dialogBuilder.setPositiveButton(new ReinitClickListener(this), new CloseAppClickListener(this));
        dialogBuilder.create().show();
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public String getAdVertisingID(Activity context) {
        return null;
    }

    /**
     * Returns 0 when params are not loaded or the key is absent.
     */
    public int getAppID() {
        return this.sdkParams != null && this.sdkParams.contains("SYVADOR_APPID")?this.sdkParams.getInt("SYVADOR_APPID"):0;
    }

    public String getAppKey() {
        return this.sdkParams != null && this.sdkParams.contains("SYVADOR_APPKEY")?this.sdkParams.getString("SYVADOR_APPKEY"):"";
    }

    public Application getApplication() {
        return this.application;
    }

    /**
     * Tries MLSDK first and ignores any exception from it; otherwise it falls back to SYVADOR_BId,
     * or "" when that key is missing.
     */
    public String getBid() {
        String bid = null;

        try {
            bid = MLSDK.getInstance().getBid();
            if(!TextUtils.isEmpty(bid)) {
                return bid;
            }
        } catch (Exception e) {
        }

        return this.sdkParams != null && this.sdkParams.contains("SYVADOR_BId")?this.sdkParams.getString("SYVADOR_BId"):"";
    }

    /**
     * Lazily opens the same "AccountVists" file that setCache writes; missing keys read as "".
     */
    public String getCache(String key) {
        if(this.context == null) {
            return "";
        } else {
            if(this.cachePrefs == null) {
                this.cachePrefs = this.context.getSharedPreferences("AccountVists", Context.MODE_PRIVATE);
            }

            return this.cachePrefs.getString(key, "");
        }
    }

    /**
     * Reading the ext data marks it as fetched, even when it is still null.
     */
    public HashMap getChannleExt() {
        this.extDataFetched = true;
        return this.channelExt;
    }

    public Activity getContext() {
        return this.context;
    }

    public long getCurTime() {
        return this.curTime;
    }

    public int getCurrChannel() {
        return this.sdkParams != null && this.sdkParams.contains("SYVADOR_Channel")?this.sdkParams.getInt("SYVADOR_Channel"):0;
    }

    public String getCurrChannelBid() {
        String bid = null;

        try {
            bid = MLSDK.getInstance().getCurrChannelBid();
            if(!TextUtils.isEmpty(bid)) {
                return bid;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The fallback is the channel, then the app version name, then "_" and the bid when
        // SYVADOR_BId is configured. For example, 10001, "1.2" and "abc" give "100011.2_abc".
        return this.sdkParams != null && this.sdkParams.contains("SYVADOR_BId")?this.getCurrChannel() + SLSDKTools.getAppVersionName(this.application) + "_" + this.getBid():this.getCurrChannel() + SLSDKTools.getAppVersionName(this.application);
    }

    public String getExtInfo() {
        return this.extInfo;
    }

    public int getFlag() {
        return this.flag;
    }

    public int getLogicChannel() {
        // Only a positive value counts as cached, so a lookup that resolves to 0 is repeated on
        // every call. A non-numeric id makes Integer.valueOf throw NumberFormatException.
        if(this.logicChannel > 0) {
            return this.logicChannel;
        } else {
            String id = SLSDKTools.getLogicChannel(this.application, "SLchannel_");
            this.logicChannel = !TextUtils.isEmpty(id)?Integer.valueOf(id).intValue():0;
            return this.logicChannel;
        }
    }

    /**
     * 获取设备标识，获取优先级：IMEI->OAID->android_id
     */
    public String getImei(Activity context) {
        String imei = null;

        try {
            // A stored deviceId is returned without any further query.
            imei = cachePrefs.getString("deviceId", "");
            if (!StringUtils.isNullorEmpty(imei)){
                return imei;
            }
            imei = PhoneIUtils.getIMEI(context, 0);
            // The looked-up IMEI is stored even when it is empty, and an empty value fails the
            // check above, so the lookup is repeated on the next call. A SecurityException skips
            // the write and falls through to the branches below.
            cachePrefs.edit().putString("deviceId", imei).commit();
        } catch (SecurityException ge) {
        }

        if (StringUtils.isNullorEmpty(imei)){
            // On Android M and later, when the OAID is non-empty and not all zeros, the MSA id is
            // returned and not cached. Otherwise a cached customDeviceId is returned, or else the
            // Android ID, which is then cached.
            if(isAndroidM() && getOAID() != null && getOAID().length() > 0 && !"00000000".equals(getOAID())){
                imei = PhoneIUtils.getMsaId();
                Log.e(TAG, "imei:" + imei);
            }else{
                imei = cachePrefs.getString("customDeviceId", "");
                if (!StringUtils.isNullorEmpty(imei)){
                    return imei;
                }
                imei = SLSDKTools.getAndroidID(getInstance().getContext());
                cachePrefs.edit().putString("customDeviceId", imei).commit();
            }
        }
        return imei;
    }

    public String getMainURL() {
        // Returns "" when params are not loaded or SYVADOR_URL is absent.
        return this.sdkParams != null && this.sdkParams.contains("SYVADOR_URL")?this.sdkParams.getString("SYVADOR_URL"):"";
    }

    public Bundle getMetaData() {
        return this.metaData;
    }

    public String getOAID(){
        // Below Android M there is no OAID; from M on, the value comes straight from PhoneIUtils
        // on each call.
        if(!isAndroidM()){
            return null;
        }
        return PhoneIUtils.getMsaId();
    }

    public String getPackageName() {
        // Returns "" and logs an error until init has set the context.
        if(context == null) {
            Log.e(TAG, "context is null ,get packageName fail");
            return "";
        } else {
            return this.context.getPackageName();
        }
    }

    public String getPublicKey() {
        return this.publicKey;
    }

    public SLSDKParams getSDKParams() {
        return this.sdkParams;
    }

    public String getSDKUserID() {
        return this.sdkUserID;
    }

    public String getSDKVersionCode() {
        return this.sdkParams != null && this.sdkParams.contains("SYVADOR_SDK_VERSION_CODE")?this.sdkParams.getString("SYVADOR_SDK_VERSION_CODE"):"";
    }

    public SLGameToken getUToken() {
        return this.uToken;
    }

    public int getVists() {
        return this.vistsCount;
    }

    public void init(Activity context) {
        this.context = context;
        try {
            // The MSA id is initialised only above M, while isAndroidM and getOAID already accept
            // M itself; failures here are ignored.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                PhoneIUtils.initMsaId(context);
            }
        } catch (Exception e) {
        }
        // Shares the SDK handler, so MLUpdatePackage's messages go to the same SdkMessageHandler
        // that postInit uses.
        this.updatePackage = new MLUpdatePackage(context, this.handler);
        // Requires cachePrefs, so onAppAttachBaseContext must have run before init.
        this.vistsCount = this.cachePrefs.getInt("vistsCount", 1);
        SLPluginFactory.getInstance().loadPluginInfo(this.context);
        // Role data and the access token from any earlier session are blanked before the plugins
        // start.
        this.clearRoleCache();
        USLPush.getInstance().init();
        USLUser.getInstance().init();
        SLGamePay.getInstance().init();
        USLShare.getInstance().init();
        SLAnalytics.getInstance().init();
        USLDownload.getInstance().init();
        SLDataReport.getInstance().init();
        String channleId = getInstance().getCurrChannel()+"";
        String appId = null;
        // appId is the first five digits of a channel that has more than five digits; for example,
        // 1000133 gives "10001". For shorter channels null is cached.
        if (channleId != null && channleId.length() > 5) {
            appId = channleId.substring(0, 5);
        }
        // Stored under both the fixed key "channelId@SL" and the channel-suffixed key written
        // below.
        setCache("channelId@SL",channleId);
        Log.d("MLSDK","---------"+getCache("channelId@SL"));
        setCache("appId@" + getInstance().getCurrChannel(), appId);
        setCache("appKey@" + getInstance().getCurrChannel(),getInstance().getAppKey());
        setCache("channelId@" + getInstance().getCurrChannel(), channleId);
        setCache("mainHost@" + getInstance().getCurrChannel(), getInstance().getMainURL());
        try {
            // new Handler() binds to the calling thread's looper, so init must run on a thread
            // that has one; SdkInitRunnable runs one second later on that thread.
            new Handler().postDelayed(new SdkInitRunnable(this), 1000);
        } catch (Exception e) {
            Log.e(TAG, "init fail:" + e.getMessage());
        }
    }

    public void initApplication(Application application) {
        this.application = application;
    }

    public boolean isAndroidM(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public boolean isAuth() {
        return this.getMainURL() != null;
    }

    public static boolean isContainTouTiao = false;

    public boolean isExtData() {
        return this.extDataFetched;
    }

    public boolean isTopActivity(String cmdName) {
        // Compares only the top task's top activity, and by substring; for example, cmdName "Pay"
        // matches any class name that contains "Pay".
        ActivityManager am = (ActivityManager)this.context.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        Log.d("classname", "isTopActivity = " + cn.getClassName());
        boolean ret = cn.getClassName().contains(cmdName);
        Log.d("classname", "isTop = " + ret);
        return ret;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 333 re-runs the whole init with the current activity before the callbacks
        // are notified.
        if(requestCode == 333) {
            this.init(this.getContext());
        }

        if(this.activityCallbacks != null) {
            Iterator iterator = this.activityCallbacks.iterator();

            while(iterator.hasNext()) {
                SLActivityCallback callback = (SLActivityCallback)iterator.next();
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    public void onAppAttachBaseContext(Application application, Context base) {
        // The log set-up and MultiDex.install come before anything else, because the steps below
        // load classes and read metadata.
        com.lorrato.sdk.log.Log.init(base);
        MultiDex.install(base);
        // Clearing first means that a repeated attach rebuilds the list instead of adding
        // duplicate listeners.
        this.applicationListeners.clear();
        this.application = application;
        this.cachePrefs = base.getSharedPreferences("AccountVists", Context.MODE_PRIVATE);
        this.accountInfoPrefs = base.getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
        this.sdkParams = SLPluginFactory.getInstance().getSDKParams(base);
        this.metaData = SLPluginFactory.getInstance().getMetaData(base);
        String[] proxyNames;
        int length;
        int index;
        // A comma-separated list; empty entries are skipped, so ".A,,.B" adds at most two
        // listeners, and names that fail to load are dropped.
        if(this.metaData.containsKey("SL_APPLICATION_PROXY_NAME")) {
            proxyNames = this.metaData.getString("SL_APPLICATION_PROXY_NAME").split(",");
            length = proxyNames.length;

            for(index = 0; index < length; ++index) {
                String proxyName = proxyNames[index];
                if(!TextUtils.isEmpty(proxyName)) {
                    Log.d("SLSDK", "add a new application listener:" + proxyName);
                    SLApplicationListener applicationListener = createApplicationListener(proxyName);
                    if(applicationListener != null) {
                        this.applicationListeners.add(applicationListener);
                    }
                }
            }
        }

        // Added after the proxies, so it receives each application callback last.
        if(this.metaData.containsKey("SL_Game_Application")) {
            String gameApplication = this.metaData.getString("SL_Game_Application");
            SLApplicationListener gameApplicationListener = createApplicationListener(gameApplication);
            if(gameApplicationListener != null) {
                Log.e(TAG, "add a game application listener:" + gameApplication);
                this.applicationListeners.add(gameApplicationListener);
            }
        }

        // Attach runs here directly, while create and configuration changes come later through
        // onAppCreate and onAppConfigurationChanged.
        Iterator listenerIterator = this.applicationListeners.iterator();

        while(listenerIterator.hasNext()) {
            SLApplicationListener applicationListener = (SLApplicationListener)listenerIterator.next();
            applicationListener.onProxyAttachBaseContext(base);
        }

    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        Iterator iterator = this.applicationListeners.iterator();

        while(iterator.hasNext()) {
            SLApplicationListener applicationListener = (SLApplicationListener)iterator.next();
            applicationListener.onProxyConfigurationChanged(newConfig);
        }

    }

    public void onAppCreate(Application application) {
        Iterator iterator = this.applicationListeners.iterator();

        while(iterator.hasNext()) {
            SLApplicationListener applicationListener = (SLApplicationListener)iterator.next();
            applicationListener.onProxyCreate();
        }

    }

    public void onBackPressed() {
        if(this.activityCallbacks != null) {
            Iterator iterator = this.activityCallbacks.iterator();

            while(iterator.hasNext()) {
                SLActivityCallback callback = (SLActivityCallback)iterator.next();
                callback.onBackPressed();
            }
        }

    }

    public Bitmap onBitmap() {
        Iterator iterator = this.listeners.iterator();

        Bitmap bitmap;
        SLGameListener listener;
        // The loop assigns after each body, so every listener is asked in turn and only the last
        // one's bitmap is returned; with no listeners the result is null.
        for(bitmap = null; iterator.hasNext(); bitmap = listener.onBitmap()) {
            listener = (SLGameListener)iterator.next();
        }

        return bitmap;
    }

    public void onChannleExtData(HashMap extraData) {
        // Stores the map without marking it as fetched; only getChannleExt sets that flag.
        this.channelExt = extraData;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if(this.activityCallbacks != null) {
            Iterator iterator = this.activityCallbacks.iterator();

            while(iterator.hasNext()) {
                SLActivityCallback callback = (SLActivityCallback)iterator.next();
                callback.onConfigurationChanged(newConfig);
            }
        }

    }

    public void onCreate() {
        if(this.activityCallbacks != null) {
            Iterator iterator = this.activityCallbacks.iterator();

            while(iterator.hasNext()) {
                SLActivityCallback callback = (SLActivityCallback)iterator.next();
                callback.onCreate();
            }
        }

    }

    public void onCustomData(String data) {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            SLGameListener listener = (SLGameListener)iterator.next();
            listener.onCustomData(data);
        }

    }

    public void onDestroy() {
        if(this.activityCallbacks != null) {
            Iterator iterator = this.activityCallbacks.iterator();

            while(iterator.hasNext()) {
                SLActivityCallback callback = (SLActivityCallback)iterator.next();
                callback.onDestroy();
            }
        }

    }

    public void onInitResult(SLInitResult result) {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            SLGameListener listener = (SLGameListener)iterator.next();
            listener.onInitResult(result);
        }

    }

    public void onLoginResult(Map data) {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            SLGameListener listener = (SLGameListener)iterator.next();
            listener.onLoginResult(data);
        }

        // Login verification runs on the shared pool only when isAuth is true, and only after
        // every listener has seen the raw data.
        if(this.isAuth()) {
            (new LoginVerifyTask(this)).executeOnExecutor(threadPool, new Map[]{data});
        }

    }

    public void onLogout() {
        // The token is kept but marked as failed; the refresh token and the role cache are
        // blanked, and listeners are notified even when no token exists.
        if(this.uToken != null) {
            getInstance().getUToken().setSuc(false);
            setCache("SLRefreshToken", "");
            this.clearRoleCache();
        }

        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            SLGameListener listener = (SLGameListener)iterator.next();
            listener.onLogout();
        }

    }

    public void onNewIntent(Intent intent) {
        if(this.activityCallbacks != null) {
            Iterator iterator = this.activityCallbacks.iterator();

            while(iterator.hasNext()) {
                SLActivityCallback callback = (SLActivityCallback)iterator.next();
                callback.onNewIntent(intent);
            }
        }

    }

    public void onPause() {
        if(this.activityCallbacks != null) {
            Iterator iterator = this.activityCallbacks.iterator();

            while(iterator.hasNext()) {
                SLActivityCallback callback = (SLActivityCallback)iterator.next();
                callback.onPause();
            }
        }

    }

    public void onPayResult(SLPayResult result) {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            SLGameListener listener = (SLGameListener)iterator.next();
            listener.onPayResult(result);
        }

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(this.activityCallbacks != null) {
            Iterator iterator = this.activityCallbacks.iterator();

            while(iterator.hasNext()) {
                SLActivityCallback callback = (SLActivityCallback)iterator.next();
                callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        // PermissionManager is told after all the activity callbacks.
        PermissionManager.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    public void onRestart() {
        if(this.activityCallbacks != null) {
            Iterator iterator = this.activityCallbacks.iterator();

            while(iterator.hasNext()) {
                SLActivityCallback callback = (SLActivityCallback)iterator.next();
                callback.onRestart();
            }
        }

    }

    public void onResult(int stateCode, String resultMsg) {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            SLGameListener listener = (SLGameListener)iterator.next();
            listener.onResult(stateCode, resultMsg);
        }

    }

    public void onResume() {
        if(this.activityCallbacks != null) {
            Iterator iterator = this.activityCallbacks.iterator();

            while(iterator.hasNext()) {
                SLActivityCallback callback = (SLActivityCallback)iterator.next();
                callback.onResume();
            }
        }

    }

    public void onSaveInstanceState(Bundle outState) {
        if(this.activityCallbacks != null) {
            Iterator iterator = this.activityCallbacks.iterator();

            while(iterator.hasNext()) {
                SLActivityCallback callback = (SLActivityCallback)iterator.next();
                callback.onSaveInstanceState(outState);
            }
        }

    }

    public void onScreenCapturer(IScreenCapturerCallBack cameraListener) {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            SLGameListener listener = (SLGameListener)iterator.next();
            listener.onScreenCapturer(cameraListener);
        }

    }

    public void onStart() {
        if(this.activityCallbacks != null) {
            Iterator iterator = this.activityCallbacks.iterator();

            while(iterator.hasNext()) {
                SLActivityCallback callback = (SLActivityCallback)iterator.next();
                callback.onStart();
            }
        }

    }

    public void onStop() {
        if(this.activityCallbacks != null) {
            Iterator iterator = this.activityCallbacks.iterator();

            while(iterator.hasNext()) {
                SLActivityCallback callback = (SLActivityCallback)iterator.next();
                callback.onStop();
            }
        }

    }

    public void onSwitchAccount() {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            SLGameListener listener = (SLGameListener)iterator.next();
            listener.onSwitchAccount();
        }

    }

    public void onSwitchAccount(Map data) {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            SLGameListener listener = (SLGameListener)iterator.next();
            listener.onSwitchAccount(data);
        }

        (new LoginVerifyTask(this)).executeOnExecutor(threadPool, new Map[]{data});
    }

    /**
     * Handles the raw init response on the thread that calls it. Null, empty or "null" input is
     * treated as a timeout. A reply that cannot be parsed shows the retry dialog with the parse
     * error.
     */
    public void postInit(String s) {
        String msg = null;
        if(s != null && !"".equals(s) && !"null".equals(s)) {
            // Transport errors arrive with the prefix "sdkerror1:". Host-resolution and time-out
            // texts get fixed messages, and any other text is sent as it is in message 32.
            if(s.startsWith("sdkerror1:")) {
                if(s.contains("Unable to resolve host")) {
                    msg = "dns解析失败,请检查网络后重试";
                } else if(s.contains("timed out")) {
                    msg = "连接超时，请检查网络后重试";
                } else {
                    this.sendHandlerMessage(32, s);
                }
            } else {
                try {
                    JSONObject object = new JSONObject(s);
                    int result = object.getInt("result");
                    // The visit count is saved only once the reply parses and has a result field,
                    // whatever that result is.
                    this.cachePrefs.edit().putInt("vistsCount", this.vistsCount + 1).commit();
                    if(result == 200) {
                        JSONObject resultJson = object.getJSONObject("data");
                        // For example, a server time of 10500 and a start time of 10000 give a
                        // curTime of 500.
                        this.curTime = resultJson.getLong("time") - this.requestStartTime;
                        this.publicKey = resultJson.getString("publicKey");
                        // getString throws when publicKey or extInfo is missing, which ends in the
                        // catch's retry message; flag is optional and defaults to 0.
                        this.extInfo = resultJson.getString("extInfo");
                        this.flag = resultJson.optInt("flag");
                        // extData is read from the top-level object, not from data, and its
                        // channelId is cached only when it is longer than five characters.
                        JSONObject extData = object.optJSONObject("extData");
                        if(extData != null) {
                            String childId = extData.optString("channelId");
                            if(childId != null && childId.length() > 5) {
                                getInstance().setCache("childId@" + getInstance().getCurrChannel(), childId);
                            }
                        }
                        // A negative flag ignores every bit. For example, flag 576, which is 512
                        // plus 64, sets showFloat@SL and litmitFastRegister to "true".
                        if(this.flag >= 0 && (this.flag & 512) == 512) {
                            setCache("showFloat@SL","true");
                            Log.d(TAG,"showFloat@:true");
                        } else {
                            setCache("showFloat@SL","false");
                            Log.d(TAG,"showFloat@SL：false");
                        }
                        // Bits 1024 and 2048 only ever write true to AccountInfo; a reply without
                        // them leaves earlier values unchanged.
                        if(this.flag>=0&&(this.flag & 1024)==1024){
                            Log.d(TAG,"showServiceView");
                            accountInfoPrefs.edit().putBoolean("showServiceView",true).commit();
                        }
                        if(this.flag>=0&&(this.flag & 2048)==2048){
                            Log.d(TAG,"flag3");
                            accountInfoPrefs.edit().putBoolean("flag3",true).commit();
                        }

                        // Like the bits above, litmitRegister is only ever set to "true" here,
                        // while litmitFastRegister below is rewritten on every success.
                        if(this.flag>=0&&(this.flag&4096)==4096) {
                            Log.d(TAG,"litmit Emulator register");
                            setCache("litmitRegister", "true");
                        }

                        if(this.flag>=0&&(this.flag&64)==64) {
                            Log.d(TAG,"litmit fast register");
                            setCache("litmitFastRegister", "true");
                        } else {
                            setCache("litmitFastRegister", "false");
                        }
                        Log.d(TAG, "LOAD CONFIG suc");
                        SLInitResult initResult = new SLInitResult();
                        // Listeners receive the whole raw reply as the extension, not just the
                        // data object.
                        initResult.setExtension(s);
                        getInstance().onInitResult(initResult);
                    } else if(result == 301) {
                        JSONObject data = object.getJSONObject("data");
                        // Result 301 passes data's url as message 30.
                        this.sendHandlerMessage(30, data.getString("url"));
                    } else {
                        Log.e("SLSDK", "初始化失败:result =  " + result);
                        // Any other result sends the server's msg with the retry prefix; a missing
                        // msg throws and ends in the catch instead.
                        s = object.getString("msg");
                        this.sendHandlerMessage(32, "请重试或联系客服：" + s);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = "请重试或联系客服：" + e.getMessage();
                }
            }
        } else {
            Log.e("SLSDK", "初始化失败:result is null");
            msg = "请重试或联系客服：timeout";
        }

        // msg is set only on paths that have not already sent a message, so each failure sends one
        // message 32.
        if(msg != null) {
            this.sendHandlerMessage(32, msg);
        }

    }

    public void removeSDKListener() {
        if(this.listeners != null) {
            this.listeners.clear();
        }

    }

    public void removeSDKListener(SLGameListener listener) {
        // Null and unregistered listeners are ignored.
        if(this.listeners.contains(listener) && listener != null) {
            this.listeners.remove(listener);
        }

    }

    public void runOnMainThread(Runnable runnable){
        if(this.mainHandler != null) {
            // The runnable is always posted, so even a call from the main thread runs it later
            // rather than inline.
            this.mainHandler.post(runnable);
        } else if(this.context != null) {
            this.context.runOnUiThread(runnable);
        }
    }

    public void sdkDealInit() {
        (new HttpTask(this)).executeOnExecutor(threadPool, new Void[0]);
    }

    public void setAccessToken(String token) {
        this.accessToken = token;
    }

    public void setActivityCallback(SLActivityCallback callback) {
        // Null and already-registered callbacks are ignored.
        if(!this.activityCallbacks.contains(callback) && callback != null) {
            this.activityCallbacks.add(callback);
        }

    }

    public void setCache(String key, String value) {
        // Writes are dropped until init sets the context, even when cachePrefs is already open.
        if(this.context == null) {
            return;
        }

        if(this.cachePrefs == null) {
            this.cachePrefs = this.context.getSharedPreferences("AccountVists", Context.MODE_PRIVATE);
        }

        // commit writes synchronously on the calling thread.
        this.cachePrefs.edit().putString(key, value).commit();
    }

    public void setSDKListener(SLGameListener listener) {
        // Null and already-registered listeners are ignored, so each listener receives each event
        // once.
        if(!this.listeners.contains(listener) && listener != null) {
            this.listeners.add(listener);
        }

    }

    /**
     * Eight core threads; a ninth and tenth start only when 100 tasks are already queued, and
     * beyond that the default policy rejects with RejectedExecutionException.
     */
    Executor threadPool = new ThreadPoolExecutor(8, 10, 3L, TimeUnit.SECONDS, new LinkedBlockingQueue(100));

    public void showTip(String msg){
        // Runs ToastRunnable through the main-thread handler, so showTip may be called from any
        // thread.
        runOnMainThread(new ToastRunnable(this, msg));
    }

    static {
        // Runs when the class is initialised; a missing library makes this throw
        // UnsatisfiedLinkError, and the class cannot be used.
        System.loadLibrary("SLFunc");
    }
}
