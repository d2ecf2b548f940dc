/*
 * Background thread that posts a real-name verification request and reports to RealNameActivity
 * only through sendHandlerMessage. It builds the body from the channel, name, ID card and access
 * token, signs it into the X-App-Sign header, then sends code 11, followed by either 19 with the
 * server result or 10 with an error string, and finally 12.
 */
package com.melredor;

import com.solnomex.utils.HttpProxy;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

final class RealNameSubmitThread extends Thread {

    private final String name;
    private final String idCard;
    final RealNameActivity activity;

    RealNameSubmitThread(RealNameActivity activity, String name, String idCard) {
        super();
        this.activity = activity;
        this.name = name;
        this.idCard = idCard;
    }

    public final void run() {
        Map params = new HashMap();
        params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
        params.put("fullName", this.name);
        params.put("idCard", this.idCard);
        params.put("accessToken", MLSDK.getInstance().getAccessToken());

        Map headerParams = MLHttpUtils.getHeaderParams();
        // Sign is called after all four body fields are in params, and its result is added to the
        // same header map passed to it.
        headerParams.put("X-App-Sign", MLHttpUtils.Sign(params, headerParams, MLSDK.getInstance().getAppKey()));

        // This runs off the UI thread, so the loading dialog is requested by message instead of
        // being shown directly.
        this.activity.sendHandlerMessage(11,
                this.activity.getString(ResourceHelper.getIdentifier(this.activity, "R.string.ml_RealNameActivity_4")));

        // sendPost reports only success or failure; on success the reply text is read separately
        // from HttpProxy.getResult.
        if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/RealName", params, headerParams)) {
            this.activity.sendHandlerMessage(19, HttpProxy.getResult());
        } else {
            this.activity.sendHandlerMessage(10,
                    this.activity.getString(ResourceHelper.getIdentifier(this.activity, "R.string.ml_RealNameActivity_5")));
        }

        // Code 12 is sent after either outcome so the dialog opened by code 11 is closed; an
        // exception thrown above would skip it.
        this.activity.sendHandlerMessage(12, null);
    }
}
