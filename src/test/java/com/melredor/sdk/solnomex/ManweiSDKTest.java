/*
 * Drives the channel plugin through MLSDK the way a game does, against the backend stub, and
 * records every listener callback in events so that tests can look up the newest call of a name or
 * count calls. setUp resets the SDK singletons and click throttles, grants the phone-state
 * permission, makes a plain Activity the top task and installs a proxy listener. start then inits
 * the SDK with the app's properties, optional ad-platform keys and a bid. Helpers register and
 * sign in through the Login screen, pay, and interrupt the plugin's poll thread so that order
 * checks happen at once. tearDown destroys the SDK and turns channel payment off again.
 */
package com.melredor.sdk.solnomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import backend.BackendStub;

import com.melredor.MelreDorPay;
import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKParams;
import com.melredor.sdk.MLSDKTools;
import com.melredor.sdk.MLUserExtraData;
import com.melredor.sdk.MelreDorListener;
import com.melredor.sdk.plugin.UMLUser;
import com.melredor.sdk.verify.MelreDorToken;
import com.solnomex.account.Login;
import com.solnomex.account.MelreDor;
import com.solnomex.utils.MLSdkUtils;
import com.solnomex.utils.ResourceHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The channel plugin as MLSDK.init creates it: init with and without the ad platform (AppLog stand-in),
 * login through the account screens, logout, exit, the registration report and ping, and the purchase
 * report rules after checkOrder finds an order that the test paid on the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ManweiSDKTest {

    /**
     * Tests read a path's request count before an action and wait for it to grow, so they compare
     * against that baseline rather than against zero.
     */
    private BackendStub backend;
    /**
     * The game's activity: init and pay receive it, and the Login intent the SDK starts is caught
     * on it.
     */
    private Activity game;
    /** The game listener's calls: method name, then its arguments. */
    private final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());
    /**
     * A per-test name from nanoTime, used as the account name and inside the default bid
     * solnomex.<userName>, so notices() can pick out this test's logs by packId.
     */
    private String userName;

    @Before
    public void setUp() {
        backend = BackendStub.start();
        // Channel payment is switched on for every test and switched off again in tearDown.
        backend.payThroughChannel(true);
        // a new app process: its SDK singletons start empty
        Application app = RuntimeEnvironment.getApplication();
        // With the static instances cleared, getInstance builds new objects as in a new process;
        // otherwise state from an earlier test would carry over.
        ReflectionHelpers.setStaticField(MLSDK.class, "instance", null);
        ReflectionHelpers.setStaticField(ManweiSDK.class, "instance", null);
        // A click time left over from an earlier test could make the one-second tap throttle drop
        // the first tap of this one.
        ReflectionHelpers.setStaticField(MelreDor.class, "lastClickTime", 0L);
        // The ad-platform flag and the ext cache are static and outlive a test, so they are reset
        // here as well.
        ManweiSDK.isContainTouTiao = false;
        ManweiSDK.extCache.clear();
        // The base context is attached before anything else, as the app's attachBaseContext would
        // do it.
        MLSDK.getInstance().onAppAttachBaseContext(app, app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, Activity.class);
        // The shadow task list reports the game Activity as the top activity of the running task.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The dynamic proxy implements every MelreDorListener method by appending the method name
        // and its arguments to events, with a null argument array turned into an empty one.
        MLSDK.getInstance().setSDKListener((MelreDorListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{MelreDorListener.class}, (proxy, method, args) -> {
                    events.add(new Object[]{method.getName(), args == null ? new Object[0] : args});
                    // equals answers by identity. Every other call returns null, which is only
                    // valid for void or object return types, because a null for a primitive return
                    // type throws NullPointerException.
                    return method.getName().equals("equals") ? proxy == args[0] : null;
                }));
        userName = "u" + System.nanoTime();
    }

    @After
    public void tearDown() {
        // the game closes: its destroy stops the SDK's timers
        MLSDK.getInstance().onDestroy();
        backend.payThroughChannel(false);
    }

    /** Inits the SDK with the app's settings, plus the ad platform's when asked, and this bid. */
    private void start(boolean touTiao, boolean gameName, String bid) throws Exception {
        // Loads the properties asset the app ships; the keys below are then put into the returned
        // map, overriding or adding values.
        Map<String, String> settings = MLSDKTools.getAssetPropConfig(game, "melredor_developer_config.properties");
        if (touTiao) {
            // With these two keys set, init starts the ad platform; the init log line init 164000
            // tt_test is built from them.
            settings.put("TouTiao_channle", "tt_test");
            settings.put("TouTiao_appid", "164000");
            // The game name key is optional; initWithoutGameNameStillStartsAppLog covers the case
            // where it is absent.
            if (gameName) settings.put("TouTiao_gameName", "game");
        }
        settings.put("BId", bid);
        // Setting sdkParams by reflection makes init read these settings instead of the ones
        // loaded at attach time.
        ReflectionHelpers.setField(MLSDK.getInstance(), "sdkParams", new MLSDKParams(settings));
        MLSDK.getInstance().init(game);
        // Init finishes asynchronously. It counts as done once the public key has arrived and the
        // listener has received an onResult call.
        waitFor(() -> MLSDK.getInstance().getPublicKey() != null && call("onResult") != null);
    }

    private void start(boolean touTiao) throws Exception {
        // The default bid contains neither _sbhx_ nor _sbxg_; the tests for those rules pass their
        // own bids.
        start(touTiao, true, "solnomex." + userName);
    }

    private ManweiSDK sdk() {
        return ManweiSDK.getInstance();
    }

    /** The arguments of the latest listener call of this name, or null. */
    private Object[] call(String name) {
        // Iterating a synchronizedList must hold its lock, since the proxy can append entries from
        // any thread meanwhile. The search runs from the newest entry back.
        synchronized (events) {
            for (int i = events.size() - 1; i >= 0; i--) {
                if (events.get(i)[0].equals(name)) return (Object[]) events.get(i)[1];
            }
        }
        return null;
    }

    /**
     * Counts every recorded call of this name; for example, a second login gives
     * count("onAuthResult") == 2.
     */
    private int count(String name) {
        int n = 0;
        synchronized (events) {
            for (Object[] e : events) if (e[0].equals(name)) n++;
        }
        return n;
    }

    /**
     * Matches an exact message under the TeaLog1.0 tag, with the prefix message: added. For
     * example, appLog("onPause") matches the message message:onPause.
     */
    private static boolean appLog(String line) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TeaLog1.0")) {
            if (item.msg.equals("message:" + line)) return true;
        }
        return false;
    }

    /** The requests the backend received whose path starts so. */
    private List<BackendStub.Request> received(String path) {
        // Reads the stub's private requests list by reflection and matches paths by prefix, so
        // /v1/api/callback/ finds those calls whatever follows the slash. The copy is made under
        // the stub's monitor so that a request arriving meanwhile cannot disturb the loop.
        List<BackendStub.Request> list = new ArrayList<BackendStub.Request>();
        synchronized (backend) {
            for (BackendStub.Request r : ReflectionHelpers.<List<BackendStub.Request>>getField(backend, "requests")) {
                if (r.path.startsWith(path)) list.add(r);
            }
        }
        return list;
    }

    /** The /test/notice logs of this event from this user's package (and product, when given). */
    private int notices(String eventName, String productId) {
        // packId must contain userName, which keeps other tests' accounts out. A productId of ""
        // matches only logs whose productId is the empty string, as afterA2xxPing relies on.
        int n = 0;
        for (BackendStub.Request r : backend.requests("/test/notice")) {
            if (eventName.equals(r.params.get("eventName")) && String.valueOf(r.params.get("packId")).contains(userName)
                    && (productId == null || productId.equals(r.params.get("productId")))) n++;
        }
        return n;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs up to 100 rounds: each advances the main looper 100 ms of clock time and sleeps 100
        // ms of real time, about 10 s in all, before failing with timed out. Both steps are needed
        // because work arrives both on the main looper and from background threads.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertTrue("timed out", condition.call());
    }

    private static View view(Activity a, String id) {
        // Resolves the id by name at run time through ResourceHelper; for example, view(login,
        // "btn_login").
        return a.findViewById(ResourceHelper.getIdentifier(a, "R.id." + id));
    }

    /** The game asks for a login and the player signs in on the account screen that opens. */
    private Login signIn(String password) throws Exception {
        // the player's taps come more than a second apart
        ReflectionHelpers.setStaticField(MelreDor.class, "lastClickTime", 0L);
        // MLSdkUtils keeps a click time of its own, which is reset for the same reason.
        ReflectionHelpers.setStaticField(MLSdkUtils.class, "lastClickTime", 0L);
        UMLUser.getInstance().login();
        // Idling runs the posted login work, which starts the Login activity; the shadow records
        // that intent instead of launching it.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Login.class.getName(), intent.getComponent().getClassName());
        // Builds the Login activity from that intent and runs it through to resumed.
        Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
        ((TextView) view(login, "edt_general_name")).setText(userName);
        ((TextView) view(login, "edt_psw")).setText(password);
        view(login, "ml_login_btn_sel_service").performClick();
        view(login, "btn_login").performClick();
        return login;
    }

    /** A new account signs in; returns once the backend has verified it (a registration login). */
    private void register() throws Exception {
        // The account exists on the backend before the sign-in, so a login with the same password
        // succeeds.
        backend.register(userName, "secret1");
        signIn("secret1");
        // Registration is done only when the verify has reached the listener and the SDK holds an
        // access token.
        waitFor(() -> call("onAuthResult") != null && MLSDK.getInstance().getAccessToken() != null);
    }

    /** The game's pay command for one product; returns the order that the backend made. */
    private String pay(String productId) throws Exception {
        // The last order id before paying; waiting for a different id separates the new order from
        // an earlier one.
        String last = backend.lastOrderId();
        MLPayParams p = new MLPayParams();
        p.setProductId(productId);
        p.setProductName("gem");
        p.setProductDesc("60 gems");
        // Price 600 appears as 6 in the ad-platform purchase log (purchase p1 6 true).
        p.setPrice(600);
        p.setRoleId("r1");
        p.setRoleName("hero");
        p.setServerId("s1");
        p.setServerName("one");
        MelreDorPay.getInstance().pay(game, p);
        waitFor(() -> backend.lastOrderId() != null && !backend.lastOrderId().equals(last));
        // With the ad platform on, the helper also waits until the plugin lists the order in
        // getOrderFinds for its poll thread; without the platform, that wait passes at once.
        waitFor(() -> !ManweiSDK.isContainTouTiao || !ManweiSDK.getOrderFinds(sdk()).isEmpty());
        return backend.lastOrderId();
    }

    /** Ends the poll thread's wait (25 s, then 20 s) now, so that it asks the backend at once. */
    private void wakePoller() throws Exception {
        // Baseline count of checkorder requests, so the final wait can see a new one.
        int asked = backend.requests("/payment/pay/checkorder").size();
        waitFor(() -> {
            // Looks for a thread whose stack holds run() of a ManweiSDK inner class and interrupts
            // it, cutting its wait short. If no such thread exists yet, waitFor tries again.
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement f : e.getValue()) {
                    if (f.getClassName().startsWith(ManweiSDK.class.getName() + "$") && f.getMethodName().equals("run")) {
                        e.getKey().interrupt();
                        return true;
                    }
                }
            }
            return false;
        });
        // The poll counts as woken only once it has actually sent a new checkorder request.
        waitFor(() -> backend.requests("/payment/pay/checkorder").size() > asked);
    }

    @Test
    public void initWithAdPlatformStartsAppLogAndRelaysLifecycle() throws Exception {
        start(true);
        // onResult's first argument is the code 1 after an init with ad-platform keys.
        assertEquals(1, call("onResult")[0]);
        assertTrue(appLog("init 164000 tt_test"));
        assertTrue(sdk().isInited());

        // Resume and pause are passed on to the ad platform, which logs them.
        MLSDK.getInstance().onResume();
        MLSDK.getInstance().onPause();
        assertTrue(appLog("onResume"));
        assertTrue(appLog("onPause"));
    }

    @Test
    public void initWithoutGameNameStillStartsAppLog() throws Exception {
        // Without the game name key and with a plain bid, init still logs the ad-platform start
        // and reports init success.
        start(true, false, "solnomex.1");
        assertTrue(appLog("init 164000 tt_test"));
        assertEquals("init success", call("onResult")[1]);
    }

    @Test
    public void loginOpensAccountScreenAndReportsTheResult() throws Exception {
        start(false);
        backend.register(userName, "secret1");
        // A wrong password makes onResult report 5 and leaves the plugin logged out.
        Login login = signIn("wrong");
        waitFor(() -> call("onResult")[0].equals(5));
        assertFalse(sdk().isLogined());

        // The first Login screen is closed before a second sign-in opens another one.
        login.finish();
        signIn("secret1");
        waitFor(() -> call("onLoginResult") != null);
        // On success, onResult gets 4 and onLoginResult a map with a solnomex entry and a
        // non-empty userToken.
        assertEquals(4, call("onResult")[0]);
        Map result = (Map) call("onLoginResult")[0];
        assertEquals("solnomex", result.get("solnomex"));
        assertTrue(((String) result.get("userToken")).length() > 0);
        assertTrue(sdk().isLogined());

        // a WeChat login hands its code on instead of a token
        MelreDor.getLoginCallback().onSuccess(new JSONObject("{\"loginType\":\"weixin\",\"code\":\"wx1\",\"solnomex\":\"wx\"}"));
        result = (Map) call("onLoginResult")[0];
        assertEquals("wx1", result.get("code"));
        assertEquals("wx", result.get("solnomex"));
        // Each of the two logins goes on to a verify, so onAuthResult is called twice.
        waitFor(() -> count("onAuthResult") == 2);
    }

    @Test
    public void loginBeforeInitInitsOnTheGameActivity() throws Exception {
        start(false);
        // the plugin anew, not inited yet: a login inits it first
        ReflectionHelpers.setStaticField(ManweiSDK.class, "instance", null);
        // login on a new plugin that has not been inited inits it first, on the top activity.
        sdk().login();
        assertTrue(sdk().isInited());
    }

    @Test
    public void loginWhoseExtDataIsAPlainStringIsVerified() throws Exception {
        start(false);
        // The stub is told to answer the verify with ext data as a plain string; the finally block
        // resets it so that later tests get the usual form even if register fails.
        backend.verifyExtData("none");
        try {
            register();
        } finally {
            backend.verifyExtData(null);
        }
        assertTrue(((MelreDorToken) call("onAuthResult")[0]).isSuc());
    }

    @Test
    public void logoutOnlyWhenLoggedInAndSwitchLoginLogsInAgain() throws Exception {
        start(false);
        // A logout without a login is ignored, so no onLogout arrives.
        UMLUser.getInstance().logout();
        assertNull(call("onLogout"));

        register();
        // switchLogin with a kept account logs it in again through exactly one more AutoLogin
        // request, with no logout in between.
        int asked = backend.requests("/v2/User/AutoLogin").size();
        // The throttle is cleared again, because the switch comes less than a second after the
        // last tap.
        ReflectionHelpers.setStaticField(MelreDor.class, "lastClickTime", 0L);
        UMLUser.getInstance().switchLogin();
        // the account screens log the kept account in again
        waitFor(() -> count("onLoginResult") == 2 && count("onAuthResult") == 2);
        assertEquals(asked + 1, backend.requests("/v2/User/AutoLogin").size());
        assertNull(call("onLogout"));

        UMLUser.getInstance().logout();
        assertNotNull(call("onLogout"));
        assertFalse(sdk().isLogined());
    }

    @Test
    public void exitAsksFirstAndCancelKeepsTheGame() throws Exception {
        start(false);
        // exit opens a dialog titled 退出框 whose positive button reads 取消. Clicking it closes the
        // dialog, leaves the game running and sends no onCustomData.
        UMLUser.getInstance().exit();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出框", shadowOf(dialog).getTitle().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
        assertNull(call("onCustomData"));
    }

    @Test
    public void registrationLoginReportsAndPingsEvery40SecondsAfter3Minutes() throws Exception {
        start(true);
        int pings = backend.requests("/v1/ping").size();
        register();

        String userId = ManweiSDK.channel_UserId;
        // A first login of a new account gives one logRegister notice and ad-platform logs of the
        // user id and of a phone registration, but no ping yet.
        waitFor(() -> notices("logRegister", null) == 1);
        assertTrue(appLog("userUniqueID " + userId));
        assertTrue(appLog("register phone true"));
        assertEquals(pings, backend.requests("/v1/ping").size());

        // the 3-minute wait is a java.util.Timer: its task runs here instead
        assertNotNull(ManweiSDK.getTimer(sdk()));
        // Cancelling the Timer keeps it from firing later on its own. onTimerTick runs the task
        // body once, which sends one ping with the user id and the bid.
        ManweiSDK.getTimer(sdk()).cancel();
        ManweiSDK.onTimerTick(sdk());
        waitFor(() -> backend.requests("/v1/ping").size() == pings + 1);
        BackendStub.Request ping = backend.requests("/v1/ping").get(pings);
        assertEquals(userId, ping.params.get("userId"));
        assertEquals("solnomex." + userName, ping.params.get("bid"));

        // Later pings are timed on the main looper, so 40 s of looper time gives the next one.
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        waitFor(() -> backend.requests("/v1/ping").size() == pings + 2);

        // the game's destroy ends the pings
        MLSDK.getInstance().onDestroy();
        // Another 80 s would have given two more pings; the real sleep gives any send already
        // running in the background time to land before the count.
        ShadowLooper.idleMainLooper(80, TimeUnit.SECONDS);
        Thread.sleep(1000);
        assertEquals(pings + 2, backend.requests("/v1/ping").size());
    }

    @Test
    public void submitExtraDataLogsTheServerOrElseTheEvent() throws Exception {
        start(false);
        MLUserExtraData data = new MLUserExtraData();
        data.setParam("eventName", "enterServer");
        data.setParam("roleId", "r1");
        // Without a server name, only the event fields are logged. Once the name is set,
        // serverName is logged and roleId is not repeated, so roleId:r1 appears only once.
        sdk().submitExtraData(data);
        data.setServerName("one");
        sdk().submitExtraData(data);

        List<String> logs = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ManweiSDK")) logs.add(item.msg);
        assertTrue(logs.contains("eventName:enterServer"));
        assertEquals(1, Collections.frequency(logs, "roleId:r1"));
        assertTrue(logs.contains("serverName:one"));
    }

    @Test
    public void withoutAdPlatformNothingIsReportedOrPolled() throws Exception {
        start(false);
        int pings = backend.requests("/v1/ping").size();
        register();
        // Without the ad platform, registration and payment start no notice, no ad-platform log,
        // no timer, no order polling and no ping.
        pay("p0");
        ShadowLooper.idleMainLooper();

        assertTrue(ShadowLog.getLogsForTag("TeaLog1.0").isEmpty());
        assertEquals(0, notices("logRegister", null));
        assertNull(ManweiSDK.getTimer(sdk()));
        assertTrue(ManweiSDK.getOrderFinds(sdk()).isEmpty());
        assertEquals(pings, backend.requests("/v1/ping").size());
    }

    @Test
    public void paidOrderWithSbhxBidIsReportedOnceTheTestPaysIt() throws Exception {
        start(true, true, userName + "_sbhx_1");
        register();
        String order = pay("p1");

        // The first poll finds the order still unpaid: it stays listed and no logPay is sent.
        wakePoller();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ManweiSDK.getOrderFinds(sdk()).size());
        assertEquals(0, notices("logPay", null));

        // Once the stub marks the order paid, the next poll reports the purchase once and empties
        // the list.
        backend.payOrder(order);
        wakePoller();
        waitFor(() -> notices("logPay", "p1") == 1);
        assertTrue(appLog("purchase p1 6 true"));
        assertTrue(ManweiSDK.getOrderFinds(sdk()).isEmpty());
    }

    @Test
    public void paidOrderWithSbxgBidIsReportedWhenTheTotalChargeReachesTheLimit() throws Exception {
        start(true, true, userName + "_sbxg_1");
        register();
        int pings = backend.requests("/v1/ping").size(), totals = backend.requests("/Adm/IData/API/tfuserdata").size();
        backend.payOrder(pay("p2"));
        wakePoller();
        // For an sbxg bid, the paid order first leads to a ping, without any request to
        // tfuserdata.
        waitFor(() -> backend.requests("/v1/ping").size() > pings);
        assertEquals(totals, backend.requests("/Adm/IData/API/tfuserdata").size());

        // no charge is cached for the user yet: the total is fetched 20 s later
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        waitFor(() -> notices("logPay", "p2") == 1);
        // The total request carries the user's access token.
        assertEquals(MLSDK.getInstance().getAccessToken(),
                backend.requests("/Adm/IData/API/tfuserdata").get(totals).params.get("accessToken"));
    }

    @Test
    public void paidOrderOnRegistrationDayIsReportedWhenTheSourceIsNotDeducted() throws Exception {
        start(true);
        register();
        int asked = backend.requests("/Adm/IData/GameDeduct/GameDeductAPI").size();
        backend.payOrder(pay("p3"));
        wakePoller();
        waitFor(() -> notices("logPay", "p3") == 1);
        // With the default bid, the client asks GameDeductAPI with the bid as source, reports
        // logPay and stores payReport = true in the AccountVists preferences.
        assertEquals("solnomex." + userName, backend.requests("/Adm/IData/GameDeduct/GameDeductAPI").get(asked).params.get("source"));
        assertEquals("true", game.getSharedPreferences("AccountVists", Context.MODE_PRIVATE).getString("payReport", ""));
    }

    @Test
    public void paidOrderOfADeductedSourceIsNotReportedByTheClient() throws Exception {
        start(true);
        // With the source marked as deducted before registration, payReport becomes false and no
        // logPay is sent for the order.
        backend.deduct("solnomex." + userName);
        register();
        backend.payOrder(pay("p4"));
        wakePoller();
        waitFor(() -> "false".equals(game.getSharedPreferences("AccountVists", Context.MODE_PRIVATE).getString("payReport", "")));
        assertEquals(0, notices("logPay", "p4"));
    }

    @Test
    public void afterA2xxPingTheServerReportsThePaymentAndItIsCalledBack() throws Exception {
        start(true, true, userName + "_sbhx_1");
        register();
        ManweiSDK.getTimer(sdk()).cancel();
        // Running the timer task once makes isServcePayReport true, which switches payment reports
        // to the ping path below.
        ManweiSDK.onTimerTick(sdk());
        waitFor(() -> ManweiSDK.isServcePayReport);

        String order = pay("p5");
        backend.payOrder(order);
        wakePoller();
        // the paySuc ping finds the paid order: its record is called back and reported with the amount only
        waitFor(() -> received("/v1/api/callback/").size() > 0 && notices("logPay", "") == 1);
        BackendStub.Request paySuc = backend.requests("/v1/ping").get(backend.requests("/v1/ping").size() - 1);
        assertEquals(order, paySuc.params.get("orderId"));
        assertEquals(order, received("/v1/api/callback/").get(received("/v1/api/callback/").size() - 1).params.get("ext_orderId"));
        // The two spaces come from an empty product id; the amount 600 shows as 6.
        assertTrue(appLog("purchase  6 true"));
        assertEquals(0, notices("logPay", "p5"));
    }

    @Test
    public void aCallbackLostOnItsWayBackIsSentAgain() throws Exception {
        start(true, true, userName + "_sbhx_1");
        register();
        ManweiSDK.getTimer(sdk()).cancel();
        ManweiSDK.onTimerTick(sdk());
        waitFor(() -> ManweiSDK.isServcePayReport);
        int called = received("/v1/api/callback/").size();
        // failNext makes the stub refuse the next callback; the plugin sends it again, so the
        // callback count grows by two.
        backend.failNext("/v1/api/callback/");
        backend.payOrder(pay("p6"));
        wakePoller();
        waitFor(() -> received("/v1/api/callback/").size() == called + 2);
    }
}
