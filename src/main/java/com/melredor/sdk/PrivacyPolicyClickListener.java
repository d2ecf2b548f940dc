/*
 * Opens NetMessageActivity on the privacy policy page with a title. The page address is built from
 * the configured service URL and channel, or replaced by a fixed page when getIsSLMoGuang is set.
 */
package com.melredor.sdk;

import android.content.DialogInterface;
import android.content.Intent;

import com.melredor.NetMessageActivity;
import com.melredor.sdk.utils.MLPropertiesUtils;

final class PrivacyPolicyClickListener implements DialogInterface.OnClickListener {
   final MLSplashActivity splashActivity;

   PrivacyPolicyClickListener(MLSplashActivity splashActivity) {
      this.splashActivity = splashActivity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      Intent intent = new Intent(this.splashActivity, NetMessageActivity.class);
      String serviceUrl = MLPropertiesUtils.getMainServiceUrl();
      // For service URL S and channel 7 this gives S/v3/uc/privacy?channelId=7&bar=0.
      String url = serviceUrl + "/v3/uc/privacy?channelId=" + MLPropertiesUtils.getMainChannel() + "&bar=0";
      if(MLPropertiesUtils.getIsSLMoGuang()) {
         // This replaces the built address entirely, so no channel is passed.
         url = "https://static.partner.example/uc/privacy.html";
      }

      intent.putExtra("url", url);
      intent.putExtra("title", "隐私政策");
      this.splashActivity.startActivity(intent);
   }
}
