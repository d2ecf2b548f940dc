/*
 * Native actions for pages inside EngView. Any public method here whose parameters are all Strings
 * can be named as a prompt action. Each method queues its work with runOnUiThread, so calls from
 * the page return at once without waiting for the UI. One ProgressDialog is shared. showLoading
 * creates it or updates its message, and resetProgressDialog drops the reference so the next
 * showLoading builds a new dialog.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

/**
 * mlcorev3 页面可调用的原生方法：EngView 按 prompt 消息里的 action 找到同名方法，args 依次作为字符串参数。
 */
public class MLCoreV3Helper {
    final Activity activity;
    ProgressDialog progressDialog;

    public MLCoreV3Helper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Static and package-private, so EngView's reflective lookup cannot reach it from a page.
     */
    static void resetProgressDialog(MLCoreV3Helper helper) {
        helper.progressDialog = null;
    }

    public void showToast(String msg) {
        activity.runOnUiThread(new ShowToastRunnable(this, msg));
    }

    public void showLoading(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog == null) {
                    // Indeterminate and not cancellable, so it stays up until it is hidden.
                    progressDialog = ProgressDialog.show(activity, "", msg, true, false);
                } else {
                    // A second showLoading reuses the open dialog and only changes its message.
                    progressDialog.setMessage(msg);
                }
            }
        });
    }

    public void hideLoading() {
        activity.runOnUiThread(new DismissProgressRunnable(this));
    }

    public void alert(final String title, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setCancelable(false)
                        .setPositiveButton("确定", new DismissAlertListener(MLCoreV3Helper.this)).show();
            }
        });
    }

    // 带“知道了”“关闭”两个按钮的提示框，两者都只关闭
    public void prompt(final String title, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setCancelable(false)
                        .setPositiveButton("知道了", new DismissPromptListener(MLCoreV3Helper.this))
                        .setNegativeButton("关闭", new DismissDialogListener(MLCoreV3Helper.this)).show();
            }
        });
    }
}
