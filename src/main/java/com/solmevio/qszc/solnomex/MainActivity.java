/*
 * Runs a full-screen game shell that sets up a third-party SDK and then loads a remote game page
 * into a WebView. onCreate configures the window, attaches the keyboard-resize helper and hides
 * the system bars, then calls createSDK and finally createWebView. SDK callbacks drive the
 * GameWebView: a successful init sets GameInvoke.isInitSuc and requests a login check, a
 * successful auth calls loginGame, and logout or account switches call logoutGame. A touch-up
 * re-requests the login check once init has succeeded, throttled to once per two seconds, and the
 * back key leads to exit(), which uses either the SDK's exit or a local confirm dialog.
 */
package com.solmevio.qszc.solnomex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.MotionEventCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solmevio.qszc.util.AndroidBug5497Workaround;
import com.melredor.MelreDorSDK;
import com.melredor.MelreDorUser;
import com.melredor.sdk.IScreenCapturerCallBack;
import com.melredor.sdk.MelreDorListener;
import com.melredor.sdk.MLInitResult;
import com.melredor.sdk.MLPayResult;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.log.Log;
import com.melredor.sdk.plugin.MLAnalytics;
import com.melredor.sdk.utils.PhoneIUtils;
import com.melredor.sdk.verify.MelreDorToken;

import java.util.Map;

/**
 * Hosts the game WebView and relays every lifecycle, key, permission and activity-result event to
 * the MelreDorSDK singleton.
 */
public class MainActivity extends Activity {
    /**
     * Passed with GAME_URL to loadGame as its second argument.
     */
    final String GAME_SOURCE = "solnomex_android2";
    final String GAME_URL = "https://h5.game.example/web-mobile-release3/";

    /**
     * Null until createWebView runs and null again after onDestroy, so callbacks that can arrive
     * outside that window check it first.
     */
    private GameWebView mGameWebView = null;

    /**
     * Static, so the throttle window is shared by every instance of this activity in the process
     * and outlives activity recreation.
     */
    private static long lastClickTimestamp = 0;

    /**
     * 快速点击
     *
     * @return 结果
     */
    private static boolean isFastClick() {
        // Only an accepted call moves the timestamp, so rejected calls do not extend the window.
        // Example: last=10000, now=11500 gives 1500 < 2000 and returns true with no update;
        // now=12100 gives 2100 and returns false, setting last=12100.
        long nowTime = System.currentTimeMillis();
        long intervalTime = 2000;//超过2秒才能允许再次重复点击
        if (nowTime - lastClickTimestamp < intervalTime) {
            return true;
        }
        lastClickTimestamp = nowTime;
        return false;
    }

    /**
     * 创建 MLG SDK
     */
    private void createSDK() {
        GameInvoke.setActivity(MainActivity.this);
        PhoneIUtils.initMsaId(this);
        // The listener is set before init(this) so that results raised during init reach it.
        MelreDorSDK.getInstance().setSDKListener(new MelreDorListener() {
            @Override
            public void onCustomData(String s) {

            }

            @Override
            public Bitmap onBitmap() {
                return null;
            }

            @Override
            public void onInitResult(MLInitResult initResult) {
                // dispatchTouchEvent reads this flag before retrying checkLogin; if the WebView is
                // still null here, that later retry is the only path to the check.
                GameInvoke.isInitSuc = true;

                if (mGameWebView != null) {
                    mGameWebView.checkLogin();
                }
            }

            @Override
            public void onLoginResult(Map stringObjectMap) {

            }

            @Override
            public void onPayResult(MLPayResult payResult) {

            }

            @Override
            public void onLogout() {
                // Posted to the UI thread so the Toast and WebView calls run there whatever thread
                // the SDK calls back on.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show("个人中心退出帐号成功");
                        mGameWebView.logoutGame();
                    }
                });
            }

            @Override
            public void onAuthResult(final MelreDorToken authResult) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (authResult.isSuc()) {
                            final String uuid = authResult.getToken();
                            final String userId = authResult.getUserID();
                            final int channel = MLSDK.getInstance().getCurrChannel();

                            // Example: userId "1001" with channel 3 gives "1001#3"; the SDK token
                            // itself goes to loginGame as the second argument.
                            String token = String.format("%s#%d", userId, channel);
                            hideBottomUIMenu();
                            mGameWebView.loginGame(token, uuid);
                        } else {
                            show("获取Token失败");
                        }
                    }
                });
            }

            @Override
            public void onSwitchAccount(final Map stringObjectMap) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show("切换帐号并登录成功");
                        mGameWebView.logoutGame();
                    }
                });
            }

            @Override
            public void onSwitchAccount() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show("切换帐号成功");
                        mGameWebView.logoutGame();
                    }
                });
            }

            @Override
            public void onScreenCapturer(IScreenCapturerCallBack iScreenCapturerCallBack) {

            }

            @Override
            public void onResult(final int code, final String message) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("MelreDorSDK", "onResult:" + message);
                        // Codes 1, 2 and 5 are ignored, 8 also logs out of MLAnalytics, and any
                        // other code logs its message a second time.
                        switch (code){
                            case 1:
                            case 2:
                            case 5:
                                break;
                            case 8:
                                MLAnalytics.getInstance().logout();
                                break;
                            default:
                                Log.d("MelreDorSDK", "message:" + message);
                                break;
                        }
                    }
                });
            }
        });
        // init(this) runs before the lifecycle call onCreate(), and both run after the listener is
        // registered.
        MelreDorSDK.getInstance().init(this);
        MelreDorSDK.getInstance().onCreate();
    }

    /**
     * 创建 WebView
     */
    private void createWebView(){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);

        // The WebView is built on the application context rather than the activity.
        WebView child = new WebView(getApplicationContext());
        child.setLayoutParams(params);

        ConstraintLayout mRoot = findViewById(R.id.game_layout);
        // Index -1 appends the view after the existing children of game_layout.
        mRoot.addView(child, -1);

        child.setBackgroundColor(Color.TRANSPARENT);
        // Added transparent and invisible; this class never changes its visibility afterwards.
        child.setVisibility(View.INVISIBLE);

        mGameWebView = new GameWebView(this, child);
        mGameWebView.loadGame(GAME_URL, GAME_SOURCE);
    }

    /**
     * 显示提示
     *
     * @param s 信息
     */
    private void show(CharSequence s) {
        Toast.makeText(MainActivity.this, s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A rejected touch is still passed to super below; only the login retry on ACTION_UP is
        // throttled, so ACTION_DOWN re-hides the bars on every touch and does not use up the
        // window of the ACTION_UP that follows it.
        if (MotionEventCompat.getActionMasked(ev) != MotionEvent.ACTION_UP || !isFastClick()) {
            switch (MotionEventCompat.getActionMasked(ev)) {
                case MotionEvent.ACTION_DOWN:
                    hideBottomUIMenu();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    // Both checks are needed: the flag prevents a login check before SDK init, and
                    // the null check covers touches before createWebView or after onDestroy.
                    if (GameInvoke.isInitSuc && mGameWebView != null) {
                        mGameWebView.checkLogin();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void exit(){
        // If the SDK reports support for "exit", its own exit flow runs on the UI thread;
        // otherwise the local dialog below is shown.
        if (MelreDorUser.getInstance().isSupport("exit")) {
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MelreDorUser.getInstance().exit();
                }
            });
        }
        else{
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("退出框");
            builder.setMessage("退出确认");
            builder.setCancelable(true);
            // The positive slot carries the cancel label and only dismisses; the neutral slot
            // carries the confirm label and closes the app.
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setNeutralButton("确定", new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.this.finish();
                    // finish() alone would leave the process running; System.exit(0) ends it right
                    // after.
                    System.exit(0);
                }
            });
            builder.show();
        }
    }

    /**
     * 隐藏菜单条
     */
    protected void hideBottomUIMenu() {
        // 防止导航栏显示
        // 隐藏虚拟按键，并且全屏
        int uiOptions;
        // From KitKat on, immersive sticky lets a swipe show the bars briefly before they hide
        // again; older versions fall back to low-profile mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        // setSystemUiVisibility replaces the whole flag set, so each call re-applies every flag.
        // Touches, auth success and onResume call it again because the system can clear these
        // flags.
        this.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        Log.d("MelreDorSDK", "message:onActivityResult==================");
        // The SDK sees the result before the framework's default handling.
        MelreDorSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Log.d("MelreDorSDK", "OnBackPressed.");

        // super.onBackPressed() is never called, so the activity does not finish by default;
        // exit() decides.
        MelreDorSDK.getInstance().onBackPressed();
        exit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("MelreDorSDK", "onConfigurationChanged==================" + newConfig.orientation);
        MelreDorSDK.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //设置全屏显示
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //适配刘海屏
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Lets the layout extend into the display cutout along the short edges on Android P
            // and later.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        setContentView(R.layout.activity_main);

        // Must follow setContentView, because the helper takes the first child of the content
        // frame. It then resizes that child whenever the visible frame shrinks by more than a
        // quarter of the root height.
        AndroidBug5497Workaround.assistActivity(this);
        hideBottomUIMenu();
        // Keeps the screen from dimming or locking while this window is shown.
        this.getWindow().getDecorView().setKeepScreenOn(true);

        // The SDK is created before the WebView, so an early onInitResult may find mGameWebView
        // null and skip its login check.
        createSDK();

        createWebView();
    }

    @Override
    protected void onDestroy() {
        Log.d("MelreDorSDK", "onDestroy==================");
        MelreDorSDK.getInstance().onDestroy();

        if (mGameWebView != null) {
            // The wrapper is destroyed before the field is cleared, so later callbacks see null
            // instead of a dead WebView.
            mGameWebView.onDestroy();
            mGameWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
            // The back key goes straight to exit() and returns false without calling super for
            // this key.
            case KeyEvent.KEYCODE_BACK:
                exit();
                return false;
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d("MelreDorSDK", "onNewIntent==================");
        // A new intent gives another chance to run the login check, even if the earlier check was
        // skipped.
        MelreDorSDK.getInstance().onNewIntent(intent);

        if (mGameWebView != null) {
            mGameWebView.checkLogin();
        }

        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        Log.d("MelreDorSDK", "onPause==================");
        MelreDorSDK.getInstance().onPause();

        if (mGameWebView != null) {
            mGameWebView.onPause();
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // Unlike the other forwarders, super runs first here and the SDK second.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        MelreDorSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart() {
        Log.d("MelreDorSDK", "onRestart==================");
        MelreDorSDK.getInstance().onRestart();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        Log.d("MelreDorSDK", "onResume==================");
        MelreDorSDK.getInstance().onResume();

        if (mGameWebView != null) {
            mGameWebView.onResume();
        }

        // Re-hides the bars, which can reappear while the activity is in the background.
        hideBottomUIMenu();

        super.onResume();
    }

    @Override
    public void onStart() {
        Log.d("MelreDorSDK", "onStart==================");
        MelreDorSDK.getInstance().onStart();
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d("MelreDorSDK", "onStop==================");
        MelreDorSDK.getInstance().onStop();
        super.onStop();
    }

}
