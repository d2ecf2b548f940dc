/*
 * Connects MLSDK to the MelreDor login and payment calls and, when the SDK params name an AppLog
 * channel, reports registrations and purchases to AppLog. initSDK must run first: it stores the
 * activity and preferences, hooks lifecycle callbacks, sets up AppLog and marks the state inited,
 * which login checks. After login, loginResponse saves channel_UserId and arms a delayed,
 * repeating HttpReportTask. After a payment, checkOrder polls the server on a background thread
 * and passes confirmed orders through mhandler to dealPayResult. That method reports at once or
 * defers to RequestTTReporting or SixTTReporting, whose replies come back to dealTTData or
 * dealSixTTData and are reported from the jsonData it left.
 */
package com.melredor.sdk.solnomex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.solnomex.account.MelreDor;
import com.solnomex.account.OnLoginListener;
import com.melredor.MelreDorPay;
import com.melredor.MelreDorSDK;
import com.melredor.sdk.MLActivityCallbackAdapter;
import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLRealNameInfoListener;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKParams;
import com.melredor.sdk.MLUserExtraData;
import com.melredor.sdk.utils.MLHttpUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ManweiSDK {

    /**
     * Created on the first getInstance call; later calls return the same object, so all the state
     * below is shared by every caller.
     */
    private static ManweiSDK instance;
    /**
     * Opened in initSDK from the "AccountVists" file; holds registerTime, payReport and a per-user
     * cumulative charge keyed by channel_UserId. It is null until initSDK runs, so dealPayResult,
     * dealTTData and dealSixTTData need init first.
     */
    private SharedPreferences preferences;
    private Activity context;
    /**
     * Set to true only in initSDK when a non-empty channel param is found; it gates the AppLog
     * calls, checkOrder and the post-login timers. Being static, a later init without the param
     * does not clear it.
     */
    public static boolean isContainTouTiao;
    /**
     * Delay between repeats of the setRequest runnable: 40000 ms is 40 s.
     */
    public static long nextPing = 40000l;	// milliseconds
    /**
     * Inner payment data from the latest dealPayResult; dealTTData and dealSixTTData report this
     * object, so their report uses whichever order was confirmed last.
     */
    private JSONObject jsonData;
	/**
	 * When true, dealPayResult stops right after sending the paySuc task and skips every AppLog
	 * purchase path; initSDK resets it to false.
	 */
	public static boolean isServcePayReport;
    private ManweiSDK(){}
    /**
     * Moves from StateDefault to StateInited in initSDK, to StateLogin when login starts, to
     * StateLogined on a successful login callback, and back to StateInited on logout type 1.
     */
    SDKState state = SDKState.StateDefault;
    /**
     * Main-looper handler created in initSDK; setRequest posts the repeating runnable on it, so it
     * has to exist before loginResponse's timer fires.
     */
    Handler mainThreadHandler;
    /**
     * Built once, lazily, by setRequest; removed from the handler on destroy and on each new
     * loginResponse.
     */
    Runnable timeRunnable;
    IOaidObserver.Oaid oaid;
    /**
     * One-shot timer from loginResponse that starts the repeating request after 3 minutes;
     * cancelled and nulled on destroy or on the next loginResponse so only one is pending.
     */
    Timer timer;
    public static Map extCache = new HashMap();
    String TAG = "ManweiSDK";

    /**
     * Formats the timestamp as yyyyMMdd in the default time zone and parses it as an int, so two
     * times on the same local day give equal values and later days give larger ones; dealPayResult
     * relies on this for its same-day registration test.
     */
    private int getCurDayDate(long ts) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date dt = new Date(ts);
        String date = sdf.format(dt);
        return Integer.parseInt(date);
    }

    public static ManweiSDK getInstance () {
        if (instance == null ) {
            instance = new ManweiSDK();
        }
        return instance;
    }

    /**
     * The passed params are not read; the params actually used come from
     * MLSDK.getInstance().getSDKParams() inside the private initSDK.
     */
    public void initSDK (Activity ctx, MLSDKParams params) {
         initSDK(ctx);
    }
    /**
     * Channel user id from the last loginResponse, an empty string if the reply had none; it is
     * also the preferences key for that user's cumulative charge.
     */
    public static String channel_UserId;
    /**
     * Registers a new lifecycle adapter, configures AppLog when the params name a channel, then
     * creates the main handler, clears isServcePayReport, sets StateInited and reports result code
     * 1. Calling it again registers another adapter and re-runs AppLog.init.
     */
    private void initSDK (Activity ctx) {
        context = ctx;
        preferences = context.getSharedPreferences("AccountVists", Context.MODE_PRIVATE);
        MLSDK.getInstance().setActivityCallback(new MLActivityCallbackAdapter() {

            @Override
            public void onResume() {
                Log.d(TAG,"onResume.....");
                if (isContainTouTiao) {
                    AppLog.onResume(MLSDK.getInstance().getContext());
                }
            }

            @Override
            public void onPause() {
                Log.d(TAG,"onPause.....");
                if (isContainTouTiao) {
                    AppLog.onPause(MLSDK.getInstance().getContext());
                }
            }
            @Override
            public void onDestroy() {
                // Stops the repeating request and the pending start timer so neither runs after
                // the activity is gone; without AppLog they are skipped because loginResponse only
                // starts them in that case.
                if (isContainTouTiao) {
                    if (timeRunnable != null ) {
                        mainThreadHandler.removeCallbacks(timeRunnable);
                    }
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            }
        });
        try {
        	MLSDKParams sdkParams = MLSDK.getInstance().getSDKParams();
            // AppLog is set up only when the channel param is present and non-empty; otherwise
            // isContainTouTiao keeps its value and the AppLog calls guarded by it are skipped.
            if (sdkParams != null && sdkParams.contains("TouTiao_channle") &&  sdkParams.getString("TouTiao_channle").length() > 0) {
            	isContainTouTiao = true;
            	// Takes the name's characters as ISO-8859-1 bytes and reads them back as UTF-8,
            	// which recovers text whose UTF-8 bytes were read as Latin-1; the result is only
            	// logged.
            	String gameName = sdkParams.contains("TouTiao_gameName") ? new String(sdkParams.getString("TouTiao_gameName").getBytes("ISO-8859-1"),"utf-8") : "";
            	String channle = sdkParams.getString("TouTiao_channle");
            	int appid = sdkParams.getInt("TouTiao_appid");
           	 	Log.d(TAG, "gameName:"+gameName+"   channle:"+channle+" appid:"+appid);
                // AppLog expects the app id as a string, so the int param is converted back.
                InitConfig config = new InitConfig(Integer.toString(appid), channle);
                config.setUriConfig(0);
                config.setLogger(new ILogger() {
                    @Override
                    public void log(String s, Throwable throwable) {

                        Log.d("TeaLog1.0", "message:" + s);
                    }
                });
                config.setEnablePlay(true);
                config.setAutoStart(true);
                AppLog.init(MLSDK.getInstance().getApplication(), config);
                
            }
		} catch (UnsupportedEncodingException e) {
			// Only the name decode can throw this; init still goes on below and reports success.
			e.printStackTrace();
		}
        
        mainThreadHandler = new Handler(Looper.getMainLooper());
        isServcePayReport = false;
        // From here isInited is true, so login stops redirecting to init; result code 1 tells
        // MLSDK init finished.
        state = SDKState.StateInited;
        MLSDK.getInstance().onResult(1, "init success");        
    }

    /**
     * Registers an observer with AppLog that stores the loaded OAID in the oaid field and logs its
     * id.
     */
    private void setOaid () {
        IOaidObserver observer = new IOaidObserver() {
            @Override
            public void onOaidLoaded(Oaid oaid) {
                ManweiSDK.this.oaid = oaid;
                Log.e(TAG, "odid"+oaid.id);
            }
        };
        AppLog.setOaidObserver(observer);
    }

    /**
     * True from StateInited onward, including StateLogin and StateLogined, because SDKState
     * ordinals rise in that order.
     */
    public boolean isInited () {
        return state.ordinal() >= SDKState.StateInited.ordinal();
    }

    /**
     * True only in StateLogined, the highest SDKState.
     */
    public boolean isLogined () {
        return state.ordinal() >= SDKState.StateLogined.ordinal();
    }

    /**
     * Builds a flat string map of channel, imei and packId plus event fields and sends it with a
     * LogTask on the thread pool. logPay adds product and amount fields, logRegister adds only its
     * name, other names add nothing. Any exception, including a null jsonObject for logPay, is
     * printed and the event dropped.
     */
    private void logEvent (String eventName, JSONObject jsonObject) {
        try {
            Map<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("channelId", MelreDorSDK.getInstance().getCurrChannel()+"");
            String bidStr = MelreDorSDK.getInstance().getCurrChannelBid();
            if (bidStr != null) {
                // Keeps the part after the first underscore, e.g. "abc_123" gives "123"; with no
                // underscore indexOf is -1 and the whole string is kept.
                int endIndex = bidStr.indexOf("_");
                bidStr = bidStr.substring(endIndex+1);
            }
            dataMap.put("imei", MelreDorSDK.getInstance().getImei(MLSDK.getInstance().getContext()));
            dataMap.put("packId", bidStr);
            if (eventName.equals("logPay")) {
                dataMap.put("eventName", eventName);
                dataMap.put("productName", jsonObject.optString("productName"));
                dataMap.put("productId", jsonObject.optString("productId"));
                // Integer division by 100, e.g. an amount of 1999 is sent as 19.
                dataMap.put("amount", (jsonObject.optInt("amount")/100)+"");
            }else if (eventName.equals("logRegister")){
                dataMap.put("eventName", eventName);
            }

            LogTask logTask = new LogTask(MLSDK.getInstance().getContext(),dataMap);
            logTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public void login () {
        // A login before init only runs init, on the game's activity; the caller has to call login again.
        if (!isInited()) {
            initSDK(MLSDK.getInstance().getContext());
            return;
        }
        // Marks a login in progress; isInited stays true, so a failed login can be retried, while
        // isLogined stays false until onSuccess.
        state = SDKState.StateLogin;
        MelreDor.Login(context, new OnLoginListener() {

            @Override
            public void onSuccess(JSONObject data) {
                try {
                    String loginType = data.optString("loginType");
                    Map<String, String> jsonMap = new HashMap<String, String>();

                    // "weixin" logins pass the code and the solnomex field on to MLSDK; other
                    // types pass userToken with the fixed solnomex value "solnomex".
                    if (loginType != null && loginType.equals("weixin")) {
                        String weChatCode = data.optString("code");
                        String solnomex = data.optString("solnomex");
                        jsonMap.put("code", weChatCode);
                        jsonMap.put("solnomex", solnomex);
                    } else {
                        // getString throws when userToken is missing: the login is then reported
                        // as failed and the state is not StateLogined.
                        String userToken = data.getString("userToken");
                        jsonMap.put("userToken", userToken);
                        jsonMap.put("solnomex", "solnomex");
                    }
                    // The state changes before the results go out, so listeners already see
                    // isLogined true; code 4 is success, and onFailure sends code 5 while leaving
                    // the state at StateLogin.
                    state = SDKState.StateLogined;
                    MLSDK.getInstance().onResult(4, "Login success");
                    MLSDK.getInstance().onLoginResult(jsonMap);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // This is the listener's own onFailure, so the 0 goes nowhere and MLSDK only
                    // sees code 5.
                    onFailure(0);
                }
            }

            @Override
            public void onFailure(int errType) {
                MLSDK.getInstance().onResult(5, "Login fail");
            }
        });
    }

    /**
     * Only type 1 from a logged-in state resets to StateInited and notifies MLSDK; any other type,
     * or a call while not logged in, does nothing.
     */
    public void logout(int type) {
        if (isLogined()) {
            if (type == 1) {
            	state = SDKState.StateInited;
                MLSDK.getInstance().onLogout();
            }
        }
    }

    /**
     * Calls the listener at once with true and the fixed value 17; a null listener is only logged.
     */
    public void realNameRegister(MLRealNameInfoListener listener) {
        if (listener == null) {
            Log.e(TAG, "realNameRegister fail:listener is null");
            return;
        }
        listener.onRealNameResult(true,17);
    }

    /**
     * Data carrying a non-empty server name is only logged; otherwise the eventName, serverId and
     * roleId map entries are cast to String and logged. Nothing is stored or sent.
     */
    public void submitExtraData(MLUserExtraData mlUserExtraData) {
        Log.d(TAG, "submitExtraData");
        if(mlUserExtraData.getServerName() != null && mlUserExtraData.getServerName().length() > 0){
            Log.d(TAG, "serverName:" + mlUserExtraData.getServerName());
            return;
        }
        
        Map dataMape = mlUserExtraData.getMapUserExtraData();

        String eventName = (String)dataMape.get("eventName");
        Log.d(TAG, "eventName:" + eventName);
        String serviceId = (String)dataMape.get("serverId");
        Log.d(TAG, "serviceId:" + serviceId);
        String roleId = (String)dataMape.get("roleId");
        Log.d(TAG, "roleId:" + roleId);
    }

    /**
     * Order creation is left to MelreDorPay; activity, params and extInfo are passed through as
     * given.
     */
    public void toChannelPayExt(final Activity activity, final MLPayParams params, Map extInfo) {

        MelreDorPay.getInstance().toGetOrder(activity, params, extInfo);
    }
    
    /**
     * The only message code mhandler acts on; the poll thread in checkOrder sends it with the
     * confirmed response.
     */
    private final int PAY_FINISH= 100100;  
   
    /**
     * Sends one purchase to AppLog as a single successful item with fixed type, payment method and
     * currency, and the amount divided by 100 (1999 becomes 19), then passes the same data to
     * logEvent.
     */
    public void ReportPay(JSONObject jsonObject) {
    	Log.d(TAG, "ReportPay:"+jsonObject.optInt("amount"));
    	GameReportHelper.onEventPurchase("gift", jsonObject.optString("productName"), jsonObject.optString("productId"), 1, "wechat", "¥", true, jsonObject.optInt("amount")/100);
    	logEvent("logPay", jsonObject);
    }
    /**
     * Runs on mhandler's thread once checkOrder sees an order confirmed. After parsing it sends a
     * paySuc HttpReportTask with amount and orderId, then picks an AppLog path by bid: "_sbxg"
     * bids depend on the user's cumulative charge, "_sbhx_" bids report directly, and others need
     * a same-day registration and a server-approved payReport.
     */
    final void  dealPayResult(String result) {
    	 try {
			JSONObject jsonObject = new JSONObject(result);
             // The order data sits two levels down as a JSON string, so it is parsed a second
             // time; a missing key throws JSONException and nothing is reported.
             String resultstr = jsonObject.getJSONObject("data").getString("data");
             JSONObject json = new JSONObject(resultstr);
             jsonData = json;
             // registerTime is the yyyyMMdd day stored by loginResponse on registration, or 0 if
             // none, so the same-day test below fails for users not registered on this device.
             int regTime = preferences.getInt("registerTime", 0);
             int curTime = getCurDayDate(new Date().getTime());
             
             HttpReportTask task = new HttpReportTask();
             String amount = json.optString("amount");
             Map mapData = new HashMap();
             mapData.put("cmd", "paySuc");
             mapData.put("amount", amount);
             mapData.put("orderId", json.optString("orderId"));
             Log.e(TAG, "orderId11:"+json.optString("orderId"));
             task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mapData);
             // The paySuc task above is sent either way; this flag only turns off the AppLog
             // purchase paths below.
             if (isServcePayReport ) {
        		 return;
        	 }
             String payKey = MLSDK.getInstance().getBid();
             // The cached charge for channel_UserId is compared with the threshold from
             // getLeiChongPrice; with that threshold at 1, any cached charge of 1 or more reports
             // at once.
             if (payKey != null && payKey.contains("_sbxg")) {
                 int leichong = preferences.getInt(channel_UserId, 0);
                 int limitPrice = getLeiChongPrice(MLSDK.getInstance().getBid());
                 Log.d(TAG, "LimitPrice:"+limitPrice);
                 if (leichong >= limitPrice ) {
                     ReportPay(json);
                     
                 } else {
                	 
                	 // Otherwise, after 20 s SixTTReporting fetches the user's data and
                	 // dealSixTTData caches the new charge and reports jsonData if it reaches the
                	 // threshold; new Handler() uses the calling thread's looper, the one mhandler
                	 // runs on when reached through it.
                	 new Handler().postDelayed(new Runnable() {
          				@Override
          				public void run() {
          					new SixTTReporting(ManweiSDK.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
          					
          				}
          			},20000);

                 }
            } else if (payKey != null && payKey.contains("_sbhx_")) {
            	// "_sbhx_" bids report every confirmed payment directly.
            	ReportPay(json);
            } else {
                 // Other bids report only with AppLog active and a registration today. The cached
                 // payReport decides: "true" reports, "false" skips, and an empty value asks the
                 // server via RequestTTReporting, whose 200 answer dealTTData caches so later
                 // payments need no request.
                 if (isContainTouTiao && regTime == curTime) {
                     String payReport = preferences.getString("payReport", "");
                     Log.d(TAG, "PayReport:"+payReport);
                     if (payReport.equals("true")) {                  
                         ReportPay(json);                  
                     } else if (payReport.equals("")) {
                         RequestTTReporting requestTTReporting = new RequestTTReporting(this);
                         requestTTReporting.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                     }
                 }
             }
             
          
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    /**
     * Reads the digits that directly follow "_sbxg" up to the next underscore, e.g. "x_sbxg30_y"
     * yields 30; when "_sbxg" is followed by an underscore nothing is parsed, and a parse error is
     * swallowed, both keeping the default 1.
     */
    private int getLeiChongPrice(String bid) {
        int leiChongLimit = 1;
        try {
            String strChangPrice = bid.substring(bid.indexOf("_sbxg")+5);
            if (!strChangPrice.startsWith("_")){
                leiChongLimit = Integer.valueOf(strChangPrice.substring(0, strChangPrice.indexOf("_")));
            }            
        } catch (Exception e) {
        	
        }
        // the parsed limit is overridden; the threshold is always 1
        leiChongLimit = 1;
        return leiChongLimit;
    }
   
    /**
     * Handles the SixTTReporting reply on the main thread. Only result 200 counts: the Charge
     * under data (0 when missing) replaces the cached total for channel_UserId, and jsonData is
     * reported when it reaches the threshold; e.g. Charge 0 against a threshold of 1 stores 0 and
     * reports nothing.
     */
    public void dealSixTTData (String result) {
    	if (result == null || result == "") return;
    	if (result == "null") return;
    	 try {
			JSONObject jsonObject = new JSONObject(result);
             int status = jsonObject.getInt("result");
             if (status == 200) {
                 int charge = jsonObject.getJSONObject("data").optInt("Charge");
                 preferences.edit().putInt(channel_UserId, charge).commit();
                 int limitPrice = getLeiChongPrice(MLSDK.getInstance().getBid());
                 if(charge >= limitPrice) {
                       ReportPay(jsonData);     
                 }
             
             }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * Handles the RequestTTReporting reply. With result 200, IsDeduct true stores payReport
     * "false" so later same-day payments skip AppLog, and false stores "true" and reports the
     * pending jsonData. Any other status caches nothing, so the next payment asks again.
     */
    public void dealTTData (String result) {
    	if (result == null || result == "") return;
    	if (result == "null") return;
    	try {
			JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("result");
            if (status == 200) {
                JSONObject data = jsonObject.getJSONObject("data");
                boolean IsDeduct = data.getBoolean("IsDeduct");
                if (IsDeduct) {
                    preferences.edit().putString("payReport", "false").commit();  
                    return;
                } else {
                    preferences.edit().putString("payReport", "true").commit();
                    if (jsonData == null) return;
                    ReportPay(jsonData);                  
                    
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    // The poll thread removes from this list while checkOrder adds to it; polling says, under the
    // list's lock, whether a poll thread runs.
    List list = Collections.synchronizedList(new ArrayList());
    boolean polling;
    /**
     * Created with the looper of the thread that builds this object; it turns PAY_FINISH messages
     * from the poll thread into dealPayResult calls on that thread and ignores other codes.
     */
    Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if ( msg.what != PAY_FINISH) return;
			dealPayResult(msg.obj.toString());
		}
		
	};
    /**
     * Adds the order to the poll list; an add while no poll thread runs starts one, which runs
     * until the list is empty.
     */
    public void checkOrder(MLPayParams params){
        Log.d(TAG, "checkOrder");
        // Without AppLog the order is not polled, so this path never reaches dealPayResult or its
        // paySuc report for it.
        if(!isContainTouTiao)
            return;
        Log.d(TAG, "checkOrder start payReport");
        String orderId = params.getOrderID();
        OrderFind orderFind = new OrderFind(orderId);
        boolean startPoll;
        // Adding and testing the flag share the lock with the poll thread's empty check, so an
        // order added while the thread is finishing is either seen by that thread or starts a new
        // one.
        synchronized (list) {
            list.add(orderFind);
            startPoll = !polling;
            polling = true;
        }
        if (startPoll) {
        	new Thread(new Runnable() {			
    			@Override
    			public void run() {
    				boolean keepPolling = false;
                    try {
                        // The first check waits 25 s; an interrupt cuts the wait short but polling
                        // still begins.
                        Thread.sleep(25*1000);
                        keepPolling = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        keepPolling = true;
                    }
                    while (keepPolling) {
                        	 // Each pass posts one signed checkorder request per listed order and
                        	 // bumps its count. A 200 result removes the order and sends the
                        	 // response to mhandler, and i-- keeps the next order from being
                        	 // skipped after the removal; failed or non-200 replies leave it for
                        	 // the next pass.
                        	 for (int i = 0; i < list.size(); i++) {
                        		 OrderFind order = (OrderFind) list.get(i);
                        			 order.setCount(order.getCount()+1);
                        			 Map<String,String> maps = new HashMap();
             		        	    maps.put("orderId",order.getOrderId());
             		        	    maps.put("channelId", MLSDK.getInstance().getCurrChannel()+"");
             		        	    Map heades = MLHttpUtils.getHeaderParams();
             		        	    // The signature covers the body map, the shared header params
             		        	    // and the app key, and travels as the X-App-Sign header.
             		        	    heades.put("X-App-Sign", MLHttpUtils.Sign(maps, heades, MLSDK.getInstance().getAppKey()));
             		        	 	String response = MLHttpUtils.sendPost(MLSDK.getInstance().getMainURL()+"/payment/pay/checkorder", maps, heades);
             		        	 	Log.d("sdf", "result:"+response);
             		        	 	if (response != null ) {
             		        	 		try {
             		        	 			JSONObject jsonObject = new JSONObject(response);
             		        	 			int resultCode = jsonObject.optInt("result");
             		        	 			if (resultCode == 200) {  	          		        	 								
										    list.remove(i);
									        i--;
									        Message msg = new Message();
									        msg.what = PAY_FINISH;
									       
									        msg.obj = response;
									        
									        if (mhandler != null) {
									        	mhandler.sendMessage(msg);
									        }
									    }
             		        	 		} catch (JSONException e) {
             		        	 			
             		        	 		}
             		        	 		
             		        	 	}
             		        	}

                        	// Orders still unconfirmed after their 25th request are dropped; with
                        	// 25 s before the first pass and 20 s between passes that is about 25
                        	// + 24 × 20 = 505 s plus request time.
                        	for (int j = 0; j < list.size(); j++) {
                        		 OrderFind order1 = (OrderFind) list.get(j);
        		        		if (order1.getCount() == 25) {
        		        			list.remove(j);
        		        			j--;
        		        		}
                        	}
                            boolean empty;
                            // Clearing polling in the same locked step as the empty test is what
                            // lets checkOrder start a fresh thread for orders added afterwards.
                            synchronized (list) {
                                empty = list.size() == 0;
                                polling = !empty;
                            }
                            // An interrupted wait still loops again; the thread ends only once the
                            // list is empty.
                            if (empty) {
                                keepPolling = false;
                            } else {
                                try {
                                    Thread.sleep(20*1000);
                                    keepPolling = true;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    keepPolling = true;
                                }
        						
                            }
						}
    					
    					
    			}
    		}).start(); 
        }
        
        
    }
    

    /**
     * Shows a cancelable dialog on the main thread. The positive button carries the cancel label
     * and does nothing; the neutral button carries the confirm label, reports an exit event
     * through onCustomData, finishes the activity and ends the process with System.exit(0).
     */
    public void exit() {
        MLSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(MLSDK.getInstance().getContext());
                builder.setTitle("退出框");
                builder.setMessage("确认退出？");
                builder.setCancelable(true);
                builder.setPositiveButton("取消", new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.setNeutralButton("确认", new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        JSONObject jo = new JSONObject();
                        try {
                            jo.put("eventName", "exit");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MLSDK.getInstance().onCustomData(jo.toString());
                        MLSDK.getInstance().getContext().finish();
                        System.exit(0);
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * Builds the repeating runnable once and posts it after delay; each run sends dataMape with an
     * HttpReportTask and reposts itself nextPing ms later. A second call without removeCallbacks
     * first starts a second chain, which is why loginResponse removes it before arming its timer.
     */
    void setRequest(long delay) {
    	if (timeRunnable == null ) {
    		timeRunnable = new Runnable() {
                @Override
                public void run() {
                    HttpReportTask task = new HttpReportTask();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataMape);
                    mainThreadHandler.postDelayed(this, nextPing);
                }
            };
    	}
       mainThreadHandler.postDelayed(timeRunnable, delay);
    }
    /**
     * Stores userId as channel_UserId. With AppLog active, regFlag 1 records today as
     * registerTime, sets the AppLog user id and reports a phone registration plus logRegister;
     * then any running request chain and pending timer are cancelled and a new Timer calls
     * setRequest(0) after 3*60*1000 = 180000 ms.
     */
    public void loginResponse(String response) {
    	try {
			JSONObject jsonObject = new JSONObject(response);
			 int register = jsonObject.optInt("regFlag");
	            channel_UserId = jsonObject.optString("userId");
	            Log.d("MLSDK", "Register:"+register);
	             if (isContainTouTiao) {
	                 if (register == 1) {
	                     int registerTime = getCurDayDate(new Date().getTime());
	                     preferences.edit().putInt("registerTime", registerTime).commit();
	                     AppLog.setUserUniqueID(channel_UserId);
	                     GameReportHelper.onEventRegister("phone", true);
	                     
	                     logEvent("logRegister", null);
	                     
	                 }
	                 if (timeRunnable != null) {
	                     mainThreadHandler.removeCallbacks(timeRunnable);
	                 }
	                 if (timer != null) {
	                     timer.cancel();
	                     timer = null;
	                 }
	                 TimerTask task=new TimerTask(){
	                     public void run(){
	                         setRequest(0);
	                     }
	                 };
	                 timer = new Timer();
	                 timer.schedule(task, 3*60*1000);
	             }
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    }

    /**
     * Body for each repeating request in setRequest; getPingParams hands out this same map
     * instance.
     */
    Map dataMape = new HashMap();

    // 辅助类（ActivityLifecycleCallback、OrderPollingRunnable 等）访问成员的入口
    static Handler getHandler(ManweiSDK sdk) {
        return sdk.mainThreadHandler;
    }

    static Timer getTimer(ManweiSDK sdk) {
        return sdk.timer;
    }

    /**
     * Only drops the reference; a scheduled task still fires unless the timer was cancelled first.
     */
    static void clearTimer(ManweiSDK sdk) {
        sdk.timer = null;
    }

    static String getTag(ManweiSDK sdk) {
        return sdk.TAG;
    }

    /**
     * Writes the state directly, skipping the order that initSDK and login keep; isInited and
     * isLogined follow whatever is set.
     */
    static void setState(ManweiSDK sdk, SDKState state) {
        sdk.state = state;
    }

    /**
     * Runs dealPayResult on the caller's thread, unlike the poll path, which goes through
     * mhandler.
     */
    static void handleReport(ManweiSDK sdk, String result) {
        sdk.dealPayResult(result);
    }

    /**
     * Returns the live list shared with the poll thread; adding to it here does not set polling,
     * so no poll thread starts for that entry.
     */
    static List getOrderFinds(ManweiSDK sdk) {
        return sdk.list;
    }

    static Map getPingParams(ManweiSDK sdk) {
        return sdk.dataMape;
    }

    /**
     * Does what the TimerTask in loginResponse does: posts the repeating runnable with no delay.
     */
    static void onTimerTick(ManweiSDK sdk) {
        sdk.setRequest(0);
    }
}
