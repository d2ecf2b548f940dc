/*
 * Game web view that sends page requests for login, payment, player data, logout and account
 * changes to GameInvoke, before or instead of the base handling. The inherited mLoginParam decides
 * whether login and logout go to the SDK or to the base class. tryDialog holds at most one
 * load-error dialog, and it is dismissed when a retry starts or a page finishes loading.
 */
package com.solmevio.qszc.solnomex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.solmevio.qszc.BaseGameWebView;

public class GameWebView extends BaseGameWebView {


    AlertDialog tryDialog = null;


    public GameWebView(Activity context, WebView wvGame) {
        super(context, wvGame);
    }

    @Override
    protected String getUrl() {
        return super.getUrl();
    }


    @Override
    protected void onRequestLogin() {
        // When checkLogin starts an SDK login, the base login is skipped.
        if (checkLogin()) {
            return;
        }
        super.onRequestLogin();
    }


    @Override
    protected void onRequestPay(Uri parsed_uri) {
        // The SDK payment is posted first, and the base handler still runs with the same URI.
        GameInvoke.pay(parsed_uri);
        super.onRequestPay(parsed_uri);
    }

    @Override
    protected void onUploadPlayerInfo(Uri parsed_uri) {
        GameInvoke.submitExtraData(parsed_uri);
        super.onUploadPlayerInfo(parsed_uri);
    }



    @Override
    protected void onRequestLogout() {
        // With a login present, the SDK logout replaces the base handling entirely.
        if (mLoginParam != null) {
            GameInvoke.logout();
            return;
        }
        super.onRequestLogout();
    }

    @Override
    protected void onRequestChangeAccount() {
        GameInvoke.logout();
        super.onRequestChangeAccount();
    }


    @Override
    protected void onCheckNewVersion() {
        if (mLoginParam != null) {
            GameInvoke.logout();
        }
        super.onCheckNewVersion();
    }

    @Override
    public void tryLoadGameWhenError() {
        if (tryDialog != null) {
            tryDialog.dismiss();
            tryDialog = null;
        }

        super.tryLoadGameWhenError();
    }

    @Override
    protected void onFinishLogin() {
        if (GameInvoke.isSupportShowAccountCenter()) {
            GameInvoke.showAccountCenter();
        }



        super.onFinishLogin();
    }


    public boolean checkLogin()
    {
        if (isGameInitialized && mLoginParam == null) {
            GameInvoke.login();
            return true;
        }
        return  false;
    }


    @Override
    protected void receiveFromWebView(Uri parsed_uri) {
        String command = parsed_uri.getPath();
        if (command == null) {
            show(R.string.args_invalid);
            return;
        }
        // For /openlink, GameServiceActivity is opened with the url query value; when url is
        // absent the extra is null and that screen loads nothing. All other paths go to the base
        // class.
        if (command.compareTo("/openlink") == 0) {
            String url = parsed_uri.getQueryParameter("url");
            Intent intent = new Intent(mContext, GameServiceActivity.class);
            intent.putExtra("url", url);
            mContext.startActivity(intent);
        } else {
            super.receiveFromWebView(parsed_uri);
       }
    }



    protected void onLoadError(int error) {
        // A second error while the dialog is up is ignored, so only the first error number is
        // shown.
        if (tryDialog != null) {
            return;
        }
        AlertDialog.Builder tAlert = new AlertDialog.Builder(mContext);
        tAlert.setTitle("更新错误");
        tAlert.setMessage("客服微信公众号:示例客服号"+"\n"+"更新失败,请检测网络设置并重启游戏"+"\n"+"错误号:"+ error);
        // The dialog cannot be cancelled, so the restart button, which calls tryLoadGameWhenError
        // and dismisses it, is the only way out.
        tAlert.setCancelable(false);
        tAlert.setNeutralButton("重启游戏", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tryLoadGameWhenError();
            }

        });
        tryDialog = tAlert.show();
    }




    protected void onLoadPage() {
        super.onLoadPage();
    }

    protected void onFinishLoadPage() {
        if (tryDialog != null) {
            tryDialog.dismiss();
            tryDialog = null;
        }

        super.onFinishLoadPage();
    }

}
