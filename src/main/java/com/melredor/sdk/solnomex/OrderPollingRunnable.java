/*
 * Background loop that confirms payment orders. After a 25-second start delay, it checks every
 * order ManweiSDK holds with a signed POST to the checkorder endpoint, then repeats every 20
 * seconds. A confirmed order leaves the list and its reply goes to mhandler. An order is also
 * dropped once its check count reaches 25. The runnable ends when the list becomes empty.
 */
package com.melredor.sdk.solnomex;

import android.os.Message;
import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class OrderPollingRunnable implements Runnable {
    final ManweiSDK sdk;
    
    OrderPollingRunnable(ManweiSDK manweiSDK) {
        this.sdk = manweiSDK;
    }
    
    // Polls pending orders until each is confirmed or has been checked 25 times.
    @Override
    public final void run() {
        try {
            Thread.sleep(25000L);
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        while (true) {
            // j drives the expiry pass further down, so it must start at zero every round.
            int j = 0;
            for (int i = 0; i < ManweiSDK.getOrderFinds(this.sdk).size(); ++i) {
                final OrderFind order = (OrderFind) ManweiSDK.getOrderFinds(this.sdk).get(i);
                // The count rises before the request, so a failed or unanswered check still
                // counts; for an order present from the start, the 25th check falls about 25 + 24
                // × 20 = 505 seconds in, plus request time.
                order.setCount(order.getCount() + 1);
                final HashMap<String, String> params = new HashMap<String, String>();
                params.put("orderId", order.getOrderId());
                params.put("channelId", MLSDK.getInstance().getCurrChannel() + "");
                final Map<String, String> headerParams = MLHttpUtils.getHeaderParams();
                // The signature covers the body params and the header params and is keyed with the
                // app key; X-App-Sign is added only afterwards, so it is not part of its own
                // input.
                final String sign = MLHttpUtils.Sign(params, headerParams, MLSDK.getInstance().getAppKey());
                headerParams.put("X-App-Sign", sign);
                final String response = MLHttpUtils.sendPost(MLSDK.getInstance().getMainURL() + "/payment/pay/checkorder", params, headerParams);
                Log.d("sdf", "result:" + response);
                // A null reply, or a result other than 200, keeps the order for the next round;
                // malformed JSON is swallowed the same way.
                if (response == null) {
                    continue;
                }
                try {
                    if (new JSONObject(response).optInt("result") != 200) {
                        continue;
                    }
                    ManweiSDK.getOrderFinds(this.sdk).remove(i);
                    // Stepping back keeps i on the element that shifted into the removed slot.
                    --i;
                    final Message message = new Message();
                    // 100100 is the message code mhandler uses for a confirmed order; with no
                    // handler the confirmation is dropped.
                    message.what = 100100;
                    message.obj = response;
                    if (this.sdk.mhandler != null) {
                        this.sdk.mhandler.sendMessage(message);
                    }
                }
                catch (JSONException ex) {
                }
            }
            for (; j < ManweiSDK.getOrderFinds(this.sdk).size(); ++j) {
                if (((OrderFind) ManweiSDK.getOrderFinds(this.sdk).get(j)).getCount() == 25) {
                    ManweiSDK.getOrderFinds(this.sdk).remove(j);
                    --j;
                }
            }
            if (ManweiSDK.getOrderFinds(this.sdk).size() == 0) {
                return;
            }
            try {
                // An interruption only prints the trace, and polling carries on.
                Thread.sleep(20000L);
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }
}
