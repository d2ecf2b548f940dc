/*
 * Shows a pay tip dialog over the SDK's context, asking the user to install and log in to a recent
 * enough WeChat client; it is not cancelable, and its one button closes it.
 */
package com.melredor.sdk;

import android.app.AlertDialog;

final class WeixinPayTipRunnable implements Runnable {
   final EngView engView;

   WeixinPayTipRunnable(EngView engView) {
      this.engView = engView;
   }

   @Override
   public final void run() {
      (new AlertDialog.Builder(MLSDK.getInstance().getContext())).setTitle("支付提示").setCancelable(false).setMessage("如果您未安装微信6.0.2 版本及以上版本客户端，请先安装并登陆微信完成支付").setPositiveButton("确定", new WeixinPayTipDismissListener(this)).show();
   }
}
