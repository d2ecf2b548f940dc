/*
 * Opens NetMessageActivity on the service agreement page with a title, and logs the address. The
 * address is built from the configured service URL and channel, or replaced by a fixed page when
 * getIsSLMoGuang is set.
 */
package com.melredor.sdk;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.melredor.NetMessageActivity;
import com.melredor.sdk.utils.MLPropertiesUtils;

final class ServiceAgreementClickListener implements DialogInterface.OnClickListener {
   final MLSplashActivity splashActivity;

   ServiceAgreementClickListener(MLSplashActivity splashActivity) {
      this.splashActivity = splashActivity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      Intent intent = new Intent(this.splashActivity, NetMessageActivity.class);
      String serviceUrl = MLPropertiesUtils.getMainServiceUrl();
      // For service URL S and channel 7 this gives S/v3/uc/agreement?channelId=7&bar=0.
      String url = serviceUrl + "/v3/uc/agreement?channelId=" + MLPropertiesUtils.getMainChannel() + "&bar=0";
      if(MLPropertiesUtils.getIsSLMoGuang()) {
         // This replaces the built address entirely, so no channel is passed.
         url = "https://static.partner.example/uc/agreement.html";
      }

      intent.putExtra("url", url);
      intent.putExtra("title", "服务协议");
      Log.e("MLSplashActivity", "url:" + url);
      this.splashActivity.startActivity(intent);
   }
}
