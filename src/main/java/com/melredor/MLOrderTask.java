/*
 * Requests a payment order from the server on a background thread, then routes the user by the
 * reply. onPreExecute queues a loading dialog. doInBackground builds a form map from the
 * MLPayParams plus token and channel extras, signs it with the app key into an X-App-Sign header
 * and posts it to url. onPostExecute parses the result: code 200 either shows a real-name prompt
 * or hands the order to channel payment, 301 opens NetActivity on a pay URL, and any other code
 * shows the server message.
 */
package com.melredor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.solnomex.utils.CustomDialog;
import com.solnomex.utils.MLSdkUtils;
import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.plugin.MLDataReport;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MLOrderTask extends AsyncTask<MLPayParams,Void,String>{

    private String url;
    /**
     * Optional extra channel fields; null skips the merge. Only non-empty String values are sent,
     * each under a "ch_" prefix.
     */
    private Map mapChannelExt;
    Activity activity;
    private MLPayParams payParams;
    /**
     * Text for the result dialog, set from an "sdkerror" response or the server "msg" just before
     * ShowResultDialogTask is given this task.
     */
    String resultCode;
    /**
     * Only read in this class: onPostExecute dismisses it if it has been set and is showing.
     */
    Dialog loadingDialog;
    public MLOrderTask(Activity activity,String url,Map mapChannelExt){
        super();
        this.activity = activity;
        this.url = url;
        this.mapChannelExt = mapChannelExt;
    }
    @Override
    protected String doInBackground(MLPayParams... params) {
        // Only the first argument is used. The caller's extension is copied into orderExt so it is
        // sent to the server, because onPostExecute later overwrites the extension with the
        // server's extData.
        payParams = params[0];
        payParams.setOrderExt(payParams.getExtension());
        Map<String,String> map = null;
        // The returned context is discarded.
        MelreDorSDK.getInstance().getContext();
        try {
            map = new HashMap<>();
            map.put("amount", String.valueOf(payParams.getPrice()));
            map.put("productId", payParams.getProductId());
            map.put("productName", payParams.getProductName());
            map.put("productDesc", payParams.getProductDesc());
            map.put("roleId", payParams.getRoleId());
            map.put("roleName", payParams.getRoleName());
            map.put("serverId", payParams.getServerId());
            map.put("serverName", payParams.getServerName());
            map.put("channelId", String.valueOf(MelreDorSDK.getInstance().getCurrChannel()));
            map.put("orderExt", payParams.getOrderExt());
            map.put("accessToken", MLSDK.getInstance().getAccessToken());
            map.put("level", Integer.toString(payParams.getRoleLevel()));
            //如果发现有自定义的货币，直接采用
            map.put("currency", (payParams.getCurrency()!=null && payParams.getCurrency().length()>0 )?payParams.getCurrency():"CNY");
            map.put("noticeUrl", payParams.getPayNotifyUrl());
            // Token extras are copied with a "ch_" prefix, skipping null or empty values, e.g. key
            // "uid" with "42" becomes "ch_uid"="42". A non-String value throws ClassCastException,
            // which the catch turns into "".
            Set set = MLSDK.getInstance().getUToken().getExtData().entrySet();
            Iterator it = set.iterator();
            while (it.hasNext()){
                Map.Entry entry = (Map.Entry)it.next();
                if(entry.getValue()!=null && ((String)entry.getValue()).length()>0)
                    map.put("ch_"+(String) entry.getKey(),(String)entry.getValue());
            }
            //合并map值
            if(mapChannelExt!=null){
                Log.e("pat test","mapChannelExt: is not null");
                // Channel extras are merged after the token extras, so a shared key ends with the
                // channel value.
                set = mapChannelExt.entrySet();
                it = set.iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    if (entry.getValue() != null && ((String) entry.getValue()).length() > 0)
                        map.put("ch_" + (String) entry.getKey(), (String) entry.getValue());
                }
            }
            Map header = MLHttpUtils.getHeaderParams();
            // The signature covers the body map and the header before X-App-Sign is added, so the
            // sign never includes itself.
            String sign = MLHttpUtils.Sign(map,header, MLSDK.getInstance().getAppKey());
            header.put("X-App-Sign",sign);
            return MLHttpUtils.sendPost(url, map,header);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure yields "", which onPostExecute only logs without showing a dialog.
            return "";
        }
    }

    @SuppressWarnings({ "rawtypes", "deprecation" })
    @Override
    protected void onPostExecute(String response) {
        // Dismissed before any branch, so the loading dialog closes on every outcome, including
        // early returns.
        if(loadingDialog!=null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        if (response.equals("")) {
            Log.e("MelreDorSDK", "获取订单号失败，orderId为空");
            return;
        }
        // 网络错误以 "sdkerror1:" 开头返回，提示错误信息
        if (response.startsWith("sdkerror")) {
            // Any "sdkerror" prefix enters here, but only "sdkerror1:" is stripped, e.g.
            // "sdkerror1:timeout" becomes "timeout" while other prefixes stay in the text.
            resultCode = response.replace("sdkerror1:", "");
            MLSDK.getInstance().runOnMainThread(new ShowResultDialogTask(MLOrderTask.this));
            return;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(response);
            int result = json.getInt("result");
            // optInt gives 0 when the field is absent, so the real-name prompt is skipped.
            int realNameFlag = json.optInt("realNameFlag");//是否实名认证
            if (result == 200) {
                // A flag of 1 stops the order: the prompt is shown and channelPay is not called.
                if(realNameFlag==1){
                    CustomDialog.Builder cusBuilder = new CustomDialog.Builder(MLSDK.getInstance().getContext(), "R.layout.ml_realname_warn", "");
                    cusBuilder.setPositiveButton(
                            new OpenRealNameClickListener(MLOrderTask.this),
                            new DismissDialogListener(MLOrderTask.this));
                    cusBuilder.createCommon().show();
                    return;
                }
                JSONObject data = json.getJSONObject("data");
                String orderId = data.getString("orderId");
                Log.d("MelreDorSDK", "获取订单成功，订单号为:"
                        + data.getString("orderId"));
                payParams.setOrderID(orderId);
                // Replaces the extension with the server's extData; the caller's value survives
                // only in orderExt.
                payParams.setExtension(data.getString("extData"));
                MelreDorPay.getInstance().channelPay(payParams);
                if(MLDataReport.getInstance().isSupport("pay"))
                    MLDataReport.getInstance().pay(payParams);
            }else if(result == 301){
                // Code 301 means web payment: the order id is stored, then a pay page is opened.
                JSONObject data = json.getJSONObject("data");
                String orderId = data.getString("orderId");
                payParams.setOrderID(orderId);
                // When isFastClick() returns true nothing else happens, though the order id is
                // already set.
                if(!MLSdkUtils.isFastClick()){
                    // Skips the launch when isTopActivity reports NetActivity already on top.
                    if(MLSDK.getInstance().isTopActivity("NetActivity")){
                        return;
                    }
                    // When the SDK parameter TouTiao_channle is non-empty, channel payment runs as
                    // well as the web page.
                    String touTiaoChannel = MLSDK.getInstance().getSDKParams().getString("TouTiao_channle");
                    if(touTiaoChannel!=null && touTiaoChannel.length()>0){
                        MelreDorPay.getInstance().channelPay(payParams);
                    }
                    if(MLDataReport.getInstance().isSupport("pay"))
                        MLDataReport.getInstance().pay(payParams);
                    Intent intent = new Intent();
                    String purl = data.getString("payUrl");
                    // A relative payUrl is prefixed with the main URL, e.g. "/pay/9" becomes
                    // getMainURL()+"/pay/9". Anything starting with "http", including https, is
                    // kept as is.
                    if (!purl.startsWith("http"))
                        purl = MLSDK.getInstance().getMainURL() + purl;
                    Log.d("sdf", "purl:"+purl);
                    intent.putExtra("url",  purl);
                    intent.setClass(activity,
                            NetActivity.class);
                    activity.startActivityForResult(intent,0);
                    activity.overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
            else {
                // optString gives "" when "msg" is missing, so the dialog may be blank.
                resultCode = json.optString("msg");
                MLSDK.getInstance().runOnMainThread(new ShowResultDialogTask(MLOrderTask.this));
                Log.d("MLSDK", "get order failed. code:"+result);
            }

        } catch (Exception e) {
            // Malformed JSON or a missing data, orderId, extData or payUrl field ends here. It is
            // only logged, with no dialog.
            Log.e("MLSDK", "获取订单号失败，解析服务端返回失败.reponse:"+response);
            e.printStackTrace();
        }
    }
    @Override
    protected void onPreExecute() {
        Log.d("MelreDorSDK", "正在获取订单号");
        // The loading dialog is shown on the main thread before the request starts.
        MLSDK.getInstance().runOnMainThread(new ShowLoadingDialogTask(MLOrderTask.this));
    }

}
