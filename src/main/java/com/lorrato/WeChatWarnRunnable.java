/*
 * Shows a non-cancelable payment notice in the web-view client's activity, with one button that
 * closes it through DismissCancelListener. It builds and shows a dialog, so it must run on the UI
 * thread.
 */
package com.lorrato;

import android.app.AlertDialog;

final class WeChatWarnRunnable implements Runnable{
    final NetActivity.NetWebViewClient client;

    WeChatWarnRunnable(NetActivity.NetWebViewClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        (new AlertDialog.Builder(client.activity)).setTitle(
                "\u652f\u4ed8\u63d0\u793a").setCancelable(false).setMessage(
                "\u5982\u679c\u60a8\u672a\u5b89\u88c5\u5fae\u4fe16.0.2 \u7248\u672c\u53ca\u4ee5\u4e0a\u7248\u672c\u5ba2\u6237\u7aef\uff0c\u8bf7\u5148\u5b89\u88c5\u5e76\u767b\u9646\u5fae\u4fe1\u5b8c\u6210\u652f\u4ed8").setPositiveButton(
                "\u786e\u5b9a", new DismissCancelListener(this)).show();
    }
}
