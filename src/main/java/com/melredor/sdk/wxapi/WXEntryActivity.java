/*
 * Receives callbacks from the WeChat SDK. onCreate and onNewIntent pass the incoming intent to an
 * IWXAPI built from the weixin_AppId SDK parameter, which then calls onResp. A successful
 * authorization response is wrapped as JSON with its code and handed to the account login
 * callback, and the login type is saved to the AccountInfo preferences. Error codes show a tip or
 * are logged, and the activity finishes after each response.
 */
package com.melredor.sdk.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.solnomex.account.MelreDor;
import com.melredor.sdk.MLSDK;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity  extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	private SharedPreferences prefs;
	private static String logTag = WXEntryActivity.class.getSimpleName();
	private String appId;

	  @Override
      public void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          appId = MLSDK.getInstance().getSDKParams().getString("weixin_AppId");
          // Passing true asks the SDK to check the signature.
          api = WXAPIFactory.createWXAPI(this, appId, true);
          // These private preferences are written only after a successful login.
          prefs = getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
          try {
		    Intent intent = getIntent();
		      api.handleIntent(intent, this);
          }catch(Exception e) {
		        e.printStackTrace();
	          }
      }
	  
	  @Override
	  protected void onNewIntent(Intent intent) {
		  super.onNewIntent(intent);
		  // setIntent makes later getIntent calls return this newest intent; api was created in
		  // onCreate.
		  setIntent(intent);
		  api.handleIntent(intent, this);
      }

	@Override
	public void onReq(BaseReq req) {
		 
		
	}

	@Override
	public void onResp(BaseResp resp) {

		Log.e(logTag, "code:" + resp.errCode);
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// An OK response that is not an authorization, such as a share, only reaches finish
			// below.
			if (resp instanceof SendAuth.Resp){
				SendAuth.Resp sendResp = (SendAuth.Resp) resp;
				String code = sendResp.code;
				try {
			          // With no login callback registered, the code is dropped and the login type
			          // is not saved.
			          if(MelreDor.getLoginCallback()!=null){
			        	  JSONObject loginResult = new JSONObject();
			        	  loginResult.put("solnomex","wechat");
				          loginResult.put("loginType","weixin");
				          loginResult.put("code",code);
			        	  MelreDor.getLoginCallback().onSuccess(loginResult);
			        	  // commit writes synchronously, so the value is stored before the
			        	  // activity finishes.
			        	  prefs.edit().putString("loginType", "weixin").commit();
			          }
		         }catch(JSONException e) {
			         e.printStackTrace();
			     }
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			// A user cancel is only logged, with no tip.
			Log.d(logTag, "wx ERR_USER_CANCEL");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			MLSDK.getInstance().showTips("wx ERR_AUTH_DENIED");
			Log.d(logTag, "wx ERR_AUTH_DENIED");
			break;
		case BaseResp.ErrCode.ERR_UNSUPPORT:
			MLSDK.getInstance().showTips("wx ERR_UNSUPPORT");
			Log.d(logTag, "wx ERR_UNSUPPORT");
			break;
		default:
			Log.d(logTag, "wx ERR_unknow");
			MLSDK.getInstance().showTips("wx ERR_unknow");
			break;
		}
		// Runs for every error code, so the activity never stays open after a response.
		finish();
	 }
	
}
