/*
 * Runs the real-name submission off the main thread. It builds a signed request from the channel,
 * name, ID card and access token, then posts it. Progress goes through the activity's
 * postResultMessage as code 11 (loading), then 19 (server response) or 10 (failure text), and
 * finally 12 (hide loading).
 */
package com.lorrato;

import com.syvador.utils.HttpProxy;
import com.lorrato.sdk.SLSDK;
import com.syvador.utils.ResourceHelper;
import com.lorrato.sdk.utils.SLHttpUtils;

import java.util.HashMap;
import java.util.Map;

final class RealNameRequestThread  extends Thread {
    final RealNameActivity activity;
    private final String fullName;
    private final String idCard;

    RealNameRequestThread(RealNameActivity activity, String fullName, String idCard) {
        this.activity = activity;

        this.fullName = fullName;
        this.idCard = idCard;
    }

    @Override
    public final void run() {
        Map params = new HashMap();
        params.put("channelId", Integer.toString(SLSDK.getInstance().getCurrChannel()));
        params.put("fullName", this.fullName);
        params.put("idCard", this.idCard);
        params.put("accessToken", SLSDK.getInstance().getAccessToken());
        Map headerParams = SLHttpUtils.getHeaderParams();
        // The signature covers both the body parameters and the headers, so it is computed after
        // every other header is set and is then added as X-App-Sign.
        String sign = SLHttpUtils.Sign(params, headerParams, SLSDK.getInstance().getAppKey());
        headerParams.put("X-App-Sign", sign);
        this.activity.postResultMessage(11, this.activity.getString(ResourceHelper.getIdentifier(this.activity, "R.string.ml_RealNameActivity_4")));
        if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/RealName", params, headerParams)) {
            // The response text is read from HttpProxy right after a successful sendPost.
            this.activity.postResultMessage(19, HttpProxy.getResult());
        } else {
            this.activity.postResultMessage(10, this.activity.getString(ResourceHelper.getIdentifier(this.activity, "R.string.ml_RealNameActivity_5")));
        }

        // Sent on both success and failure, so the loading dialog opened by code 11 is always
        // cleared.
        this.activity.postResultMessage(12, null);
    }
}
