package com.solmevio.qszc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.facebook.device.yearclass.YearClass;
import com.solmevio.qszc.config.MyCacheExtensionConfig;
import com.solmevio.qszc.util.AppUtils;
import com.solmevio.qszc.util.LogUtil;
import com.mob.MobSDK;
import com.mob.js.MobPushUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import ren.yale.android.cachewebviewlib.CacheType;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

public class BaseGameWebView {
    /**
     * Holds the most recently constructed instance. The JSInterface and onPageFinished call
     * through it, so with several instances they reach only the latest one.
     */
    private static BaseGameWebView self = null;

    protected Activity mContext = null;
    protected WebView mWebView = null;
    /**
     * Authority (host and optional port) that decides which URLs go to the cache interceptor.
     * loadGame sets it.
     */
    protected String mHostUrl = "";
    protected String mGameUrl = "";
    protected String mSource = "";
    protected boolean mDebug = false;
    protected boolean isGameInitialized = false;
    /**
     * Holds "game_uin=...&token=...". It is kept so the login reaches the page whichever comes
     * last: the loginGame call or the page's "/loaded" command.
     */
    protected StringBuilder mLoginParam = null;
    private WebViewCacheInterceptorInst mInterceptor = null;
    /**
     * Per-load outcome flags. startLoad clears both, and once either is set, later finish or error
     * events for that load are ignored.
     */
    private boolean isPageFinished = false;
    private boolean isShowErrorPage = false;
    /**
     * Set on the first call through AndroidFunction. From then on, request interception stops
     * treating bridge URLs as commands, although the navigation hooks still do.
     */
    private boolean isNewJsApi = false;
    private MobPushUtils mobPush = null;

    private Timer mTimer = null;
    /**
     * Heartbeats sent since the page last answered with "/heartbeat".
     */
    private int lostHeartbeatNum = 0;
    private int timeOutDelayMillis = 120000; // timeout 120s
    private Handler timeOutHandler = new Handler();
    /**
     * Fires once per load. If the page has neither finished nor failed by then, it shows the error
     * page with code 800408.
     */
    private Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isPageFinished && !isShowErrorPage) {
                isPageFinished = false;
                showErrorPage(800408);
            }
            timeOutHandler.removeCallbacks(this);
        }
    };

    private boolean _isSameHost(String url) {
        return mHostUrl.equals(Uri.parse(url).getAuthority());
    }

    /**
     * Returns true when the URL is a bridge command or the push helper consumes it, and callers
     * then stop normal handling. The command itself runs later on the UI thread, after this
     * returns.
     */
    private boolean _jsInterface(final String url) {
        if (url.startsWith("http://qszc/")) {
            // JS 桥和请求拦截在后台线程调用，命令交给 UI 线程处理
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    receiveFromWebView(url);
                }
            });
            return true;
        }
        if (mobPush.shouldOverrideUrlLoading(url)) {
            return true;
        }
        return false;
    }

    /**
     * Posts to the WebView's thread so it can be called from any thread. Below JELLY_BEAN_MR2 the
     * script is run through loadUrl; otherwise evaluateJavascript runs it and the result is
     * discarded.
     */
    protected void _sendToWebView(final String jsScript) {
        mWebView.post(new Runnable() {

            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mWebView.loadUrl(jsScript);
                } else {
                    mWebView.evaluateJavascript(jsScript, new ValueCallback<String>() {

                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                }
            }
        });

    }

    /**
     * The interceptor is a shared instance and is initialised again with this builder on every
     * construction, before the WebView is set up in constructor().
     */
    public BaseGameWebView(Activity context, WebView playerView) {
        self = this;
        mDebug = AppUtils.isDebug();
        mContext = context;
        mWebView = playerView;
        mInterceptor = WebViewCacheInterceptorInst.getInstance();
        mobPush = MobPushUtils.prepare(mWebView);

        //add cache mechanism
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(mContext);
        MyCacheExtensionConfig config = new MyCacheExtensionConfig();
        // Adjusts which file extensions the cache configuration handles: it adds game data, audio,
        // icon and pkm types and removes jsz, html and htm.
        config.addExtension("json").addExtension("atlas")
                .addExtension("mp3").addExtension("wav")
                .addExtension("ico").addExtension("pkm")
                .removeExtension("jsz").removeExtension("html").removeExtension("htm");
        // Cache files live in a "caches" folder under the app cache directory, with 30-second
        // network timeouts and the FORCE cache type.
        builder.setCachePath(new File(mContext.getCacheDir(), "caches")).setCacheSize(Integer.MIN_VALUE)
                .setConnectTimeoutSecond(30).setReadTimeoutSecond(30).setWriteTimeoutSecond(30)
                .setCacheType(CacheType.FORCE).setAssetsDir("")
                .setCacheExtensionConfig(config).setDebug(mDebug);

        mInterceptor.init(builder);

        constructor();
    }

    /**
     * Overridable set-up hook. Content debugging is turned on only in debug builds on KitKat and
     * above, where that API exists.
     */
    protected void constructor() {
        initWebView();
        startHeartbeat();

        if (mDebug && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    protected String getUrl() {
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String deviceid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            brand = URLEncoder.encode(brand, "UTF-8");
        } catch (UnsupportedEncodingException e) {
                /* ignored */
        }
        try {
            model = URLEncoder.encode(model, "UTF-8");
        } catch (UnsupportedEncodingException e) {
                /* ignored */
        }
        //url + source
        String fullUrl = mGameUrl;
        if (fullUrl.indexOf("?") > 0) {
            fullUrl += "&";
        } else {
            fullUrl += "?";
        }
        fullUrl += "source=" + mSource;
        //url + brand model deviceid app=true
        fullUrl += "&brand=" + brand + "&model=" + model + "&androidId=" + deviceid + "&app=true";

        //url + frameRate
        int year = YearClass.get(mContext);
        //设置 < 2015 需要降帧率
        if (year < 2015) {
            fullUrl += "&frameRate=30";
        }

        //url + _t
        fullUrl += "&_t=" + System.currentTimeMillis();
        return fullUrl;
    }

    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setSupportZoom(false);

        // Exposes JSInterface to the page as window.AndroidFunction.
        mWebView.addJavascriptInterface(new JSInterface(), "AndroidFunction");

        mWebView.setWebViewClient(new WebViewClient() {

            // Bridge and push URLs come first. Then same-host navigations are loaded through the
            // interceptor and reported as handled, and all others return false so the WebView
            // loads them itself.
            private boolean _shouldOverrideUrlLoading(WebView view, String url) {
                if (_jsInterface(url)) return true;

                if (_isSameHost(url)) {
                    mInterceptor.loadUrl(mWebView, url);
                    return true;
                }

                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (_jsInterface(url)) {
                    return;
                }
                // Acts only on the first finish of a load. The about:blank that showErrorPage
                // loads also ends here, but isShowErrorPage stops it from being counted as
                // success.
                if (isPageFinished) {
                    return;
                }
                if (!isShowErrorPage) {
                    isPageFinished = true;
                    mWebView.setVisibility(View.VISIBLE);
                    LogUtil.d("onPageFinished, url = " + url, mDebug);
                    self.onFinishLoadPage();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.d("onPageStarted, url = " + url, mDebug);
                if (_jsInterface(url)) {
                    return;
                }
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From API 23 the request-based overload below handles errors, and its super call
                // already invokes this one for main-frame failures. Returning here avoids handling
                // the error twice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                LogUtil.d("onReceivedError (android version below 6.0), code = " + errorCode
                        + ", desc = " + description, mDebug);
                showErrorPage(errorCode);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of subresources are ignored; only a failed main document shows the
                // error page.
                if (request.isForMainFrame()) {
                    LogUtil.d("onReceivedError (android version above 6.0), code = " + error.getErrorCode()
                            + ", desc = " + error.getDescription(), mDebug);

                    showErrorPage(error.getErrorCode());
                }

            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                            WebResourceResponse response) {
                super.onReceivedHttpError(view, request, response);

                int statusCode = response.getStatusCode();
                // A status of 0 or 200, or any subresource response, doesn't count as a page
                // failure.
                if (0 == statusCode || HttpURLConnection.HTTP_OK == statusCode || !request.isForMainFrame()) {
                    return;
                }

                LogUtil.d("deal http error(android version above 6.0), statusCode = " + statusCode, mDebug);
                showErrorPage(statusCode);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // 证书无效时不继续加载，只提示
                handler.cancel();

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String requestUrl = request.getUrl().toString();
                // Returning null for a bridge URL leaves the request to the WebView. Same-host
                // requests are answered by the cache interceptor.
                if (!isNewJsApi) {
                    if (_jsInterface(requestUrl)) {
                        return null;
                    }
                }if (_isSameHost(requestUrl)) {
                    return mInterceptor.interceptRequest(request);
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (!isNewJsApi) {
                    if (_jsInterface(url)) {
                        return null;
                    }
                }
                if (_isSameHost(url)) {
                    LogUtil.d("shouldInterceptRequest, url = " + url, mDebug);
                    return mInterceptor.interceptRequest(url);
                }
                return super.shouldInterceptRequest(view, url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String requestUrl = request.getUrl().toString();
                if (_shouldOverrideUrlLoading(view, requestUrl)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d("shouldOverrideUrlLoading, url = " + url, mDebug);
                if (_shouldOverrideUrlLoading(view, url)) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            //监听网页title是否包含错误描述信息(android版本低于6.0才这样做)
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Matches the title by substring, so any title containing "Error" or "404" counts.
                // It then reports error code 0, because no real code is available.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && (
                        title.contains("403") || title.contains("404") || title.contains("500")
                                || title.contains("Error") || title.contains("Forbidden") || title.contains("找不到网页")
                                || title.contains("网页无法打开"))) {
                    LogUtil.d("deal http error(android version below 6.0), title = " + title, mDebug);
                    showErrorPage(0);
                }
            }
        });
    }

    private class JSInterface {

        @JavascriptInterface
        public void receiveFromWebView(String url) {
            self.isNewJsApi = true;
            self._jsInterface(url);
        }
    }

    protected void receiveFromWebView(String url) {
        receiveFromWebView(Uri.parse(url));
    }

    protected void receiveFromWebView(Uri uri) {
        String command = uri.getPath();
        if (command == null) {
            show(R.string.args_invalid);
        } else if (command.compareTo("/heartbeat") == 0) {
            // 游戏心跳
            onHeartbeat();
        } else if (command.compareTo("/loaded") == 0) {
            //游戏初始化完成，请求登录
            isGameInitialized = true;
            onRequestLogin();
        } else if (command.compareTo("/logined") == 0) {
            //游戏登陆成功
            onFinishLogin();
        } else if (command.compareTo("/logouted") == 0) {
            //游戏退出成功
            onFinishLogout();
        } else if (command.compareTo("/logout") == 0 || command.compareTo("/logerr") == 0) {
            //游戏登陆失败或游戏退出
            onRequestLogout();
        } else if (command.compareTo("/updateVer") == 0) {
            //查询最新版本
            onCheckNewVersion();
        } else if (command.compareTo("/pay") == 0) {
            //请求付款
            onRequestPay(uri);
        } else if (command.compareTo("/uploadPlayerInfo") == 0) {
            onUploadPlayerInfo(uri);
        } else if (command.compareTo("/changeAccount") == 0) {
            onRequestChangeAccount();
        } else if (command.compareTo("/accountCenter") == 0) {
            onShowAccountCenter();
        }
        //其它情况直接忽略
    }

    private void onHeartbeat() {
        LogUtil.d("[GameLog]收到游戏心跳", mDebug);
        // Any reply from the page resets the counter, so the reload only happens after a run of
        // unanswered heartbeats.
        lostHeartbeatNum = 0;
    }

    protected void onRequestPay(Uri uri) {
        LogUtil.d("[GameLog]游戏请求支付", mDebug);
    }

    protected void onRequestLogin() {
        LogUtil.d("[GameLog]游戏加载成功，请求登录", mDebug);
        // Sends the login only if loginGame has already stored parameters; otherwise loginGame
        // sends it later.
        if (mLoginParam != null) {
            sendToWebView("login", mLoginParam.toString());
        }
    }

    protected void onFinishLogin() {
        LogUtil.d("[GameLog]游戏登录成功", mDebug);
        MobSDK.submitPolicyGrantResult(true, null);
    }

    protected void onFinishLoadPage() {
        LogUtil.d("[GameLog]游戏html加载成功",mDebug);
    }
    /**
     * Retries after 3 seconds through tryLoadGameWhenError. That reloads only if the error flag is
     * still set, so if another reload has started in the meantime, the retry does nothing.
     */
    protected void onLoadError(int errorCode) {
        LogUtil.d("[GameLog]加载游戏html失败" + errorCode,mDebug);
        final Handler handler = new Handler();
        Runnable firstLoadFailureRunnable = new Runnable() {
            @Override
            public void run() {
                tryLoadGameWhenError();
            }
        };
        handler.postDelayed(firstLoadFailureRunnable, 3000);

    }
    protected void onLoadPage() {
        LogUtil.d("[GameLog]第一次请求加载游戏html", mDebug);
    }
    protected void onReloadPage() {
        LogUtil.d("[GameLog]重新再加载游戏html,需要退出sdk", mDebug);

    }

    protected void onRequestLogout() {
        LogUtil.d("[GameLog]游戏退出，请求SDK退出", mDebug);
        // Clears the login state locally without sending "logout" to the page.
        mLoginParam = null;
        isGameInitialized = false;
    }

    protected void onFinishLogout() {
        LogUtil.d("[GameLog]游戏退出成功", mDebug);
    }

    protected void onCheckNewVersion() {
        LogUtil.d("[GameLog]检测到新版本", mDebug);
        show(R.string.new_version);
        // A full reload, which resets every per-load flag and fetches a fresh URL with a new _t.
        reloadGame();
    }

    protected void onUploadPlayerInfo(Uri uri) {
        LogUtil.d("[GameLog]游戏请求上传信息", mDebug);
    }

    protected void onRequestChangeAccount() {
        LogUtil.d("[GameLog]游戏请求切换账号", mDebug);
        // Passes false, so the local login state is cleared without sending "logout" to the page.
        logoutGame(false);
    }

    protected void onShowAccountCenter() {
        LogUtil.d("[GameLog]显示用户中心", mDebug);
    }

    protected void show(CharSequence msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    protected void show(int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

    protected void sendToWebView(String command) {
        sendToWebView(command, "");
    }

    protected void sendToWebView(String command, String extra) {
        // Puts command and extra verbatim between double quotes. For example, a login becomes
        // javascript:callBySystem("login","game_uin=7&token=t").
        String callback = String.format("javascript:callBySystem(\"%s\",\"%s\")", command, extra);
        _sendToWebView(callback);
    }

    /**
     * Any running timer is stopped first, so at most one heartbeat timer exists. Ticks run on the
     * timer thread, but the flags are read on the UI thread. Ticks are skipped while loading,
     * after an error, or before "/loaded". With no replies, ticks 1 to 11 raise the count to 11
     * and tick 12 sees 11 > 10 and reloads, about 33 seconds after the first unanswered heartbeat.
     * After that reload the timer stays stopped until startHeartbeat runs again, for example from
     * onResume.
     */
    private void startHeartbeat() {
        stopHeartbeat();

        lostHeartbeatNum = 0;
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                mContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isShowErrorPage) return;
                        if (!isPageFinished) return;
                        if (!isGameInitialized) return;

                        if (lostHeartbeatNum > 10) {
                            LogUtil.d("[GameLog]游戏心跳丢失，退出游戏", mDebug);
                            show(R.string.connect_failed);

                            stopHeartbeat();
                            reloadGame();
                        } else {
                            lostHeartbeatNum++;
                            heartbeatGame();
                        }
                    }
                });

            }
        }, 1000, 3000); // 1s 之后开始心跳，之后 3s 一次心跳
    }

    private void heartbeatGame() {
        sendToWebView("heartbeat");
    }

    private void stopHeartbeat() {
        if (mTimer == null) {
            return;
        }
        mTimer.cancel();
        mTimer = null;
    }

    /**
     * Resets all per-load state, including the login parameters. It then re-arms the timeout,
     * removing any pending one first, and loads the built URL through the interceptor.
     */
    private void startLoad() {
        isShowErrorPage = false;
        isPageFinished = false;
        isGameInitialized = false;
        lostHeartbeatNum = 0;
        mLoginParam = null;
        timeOutHandler.removeCallbacks(timeOutRunnable);
        timeOutHandler.postDelayed(timeOutRunnable, timeOutDelayMillis);
        mWebView.setVisibility(View.VISIBLE);
        mInterceptor.loadUrl(mWebView, getUrl());
    }

    public void reloadGame() {
        onReloadPage();
        startLoad();
    }

    public void loadGame(String url, String source) {
        mGameUrl = url;
        mSource = source;
        // The host is taken from the game URL only while mHostUrl still holds its initial empty
        // value. So a host from the three-argument overload, or from an earlier load, is kept.
        if (mHostUrl == "")
            mHostUrl = Uri.parse(mGameUrl).getAuthority();
        onLoadPage();
        startLoad();
    }

    public void loadGame(String url, String source, String host) {
        mHostUrl = Uri.parse(host).getAuthority();
        loadGame(url, source);
    }

    /**
     * uin and token are added unencoded. If the page hasn't sent "/loaded" yet, the stored string
     * is sent later by onRequestLogin.
     */
    public void loginGame(String uin, String token) {
        mLoginParam = new StringBuilder();
        mLoginParam.append("game_uin").append("=").append(uin);
        mLoginParam.append("&").append("token").append("=").append(token);

        if (isGameInitialized) {
            sendToWebView("login", mLoginParam.toString());
        }
    }

    public void logoutGame() {
        logoutGame(true);
    }

    public void logoutGame(boolean requestJsClose) {
        // Acts only when the game is initialized and logged in. requestJsClose decides whether the
        // page is told to log out as well.
        if (isGameInitialized && mLoginParam != null) {
            mLoginParam = null;
            isGameInitialized = false;
            if (requestJsClose) {
                sendToWebView("logout");
            }
        }
    }

    public void onPause() {
        stopHeartbeat();
    }

    /**
     * Retries a failed load if the error page is showing, and restarts the heartbeat with the
     * counter at zero.
     */
    public void onResume() {

        mWebView.onResume();
        tryLoadGameWhenError();
        startHeartbeat();
    }

    public void onDestroy() {
        if (mWebView != null) {
            // The page is blanked and its history cleared before the view leaves its parent and is
            // destroyed. The view must still have a ViewGroup parent here.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();

            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        // Removes the pending timeout and stops the timer, so neither fires again after destroy.
        timeOutHandler.removeCallbacks(timeOutRunnable);
        stopHeartbeat();
    }

    private void showErrorPage(int errorCode) {

        // Ignored after a successful finish or when an error is already showing, so only the first
        // failure of a load counts. The view is blanked and hidden before onLoadError schedules
        // its retry.
        if (isPageFinished) return;

        if (isShowErrorPage) {
            return;
        }
        isShowErrorPage = true;

        mWebView.loadUrl("about:blank");
        mWebView.setVisibility(View.INVISIBLE);
        onLoadError(errorCode);
    }

    /**
     * Reloads only after a failure; a load that is still running or already finished is left
     * alone.
     */
    public void tryLoadGameWhenError() {
        if (!isShowErrorPage) {
            return;
        }
        reloadGame();
    }

}
