/*
 * Runnable that shows a non-cancelable payment alert on the web view client's activity, asking the
 * user to install and sign in to WeChat 6.0.2 or later; its only button is handled by
 * PayHintDismissListener.
 */
package com.melredor;

import android.app.AlertDialog;

final class ShowPayHintTask implements Runnable {
    final NetActivity.NetWebViewClient client;

    ShowPayHintTask(final NetActivity.NetWebViewClient client) {
        this.client = client;
    }

    public final void run() {
        new AlertDialog.Builder(client.activity).setTitle("支付提示").setCancelable(false)
                .setMessage("如果您未安装微信6.0.2 版本及以上版本客户端，请先安装并登陆微信完成支付")
                .setPositiveButton("确定", new PayHintDismissListener(this)).show();
    }
}
