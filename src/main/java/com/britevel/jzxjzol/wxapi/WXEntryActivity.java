/*
 * Receives the WeChat SDK's callbacks for this app. onCreate and onNewIntent build or reuse an
 * IWXAPI for the app id taken from the SDK params, then hand the launching intent to it, which
 * calls back into onResp with this activity as handler. On a successful auth response, the
 * authorization code is packed into a JSON object and passed to the login callback held by
 * MelreDor. The login type is then saved to the shared AccountInfo preferences and the Login
 * screen is closed. Every response ends by finishing this activity.
 */
package com.britevel.jzxjzol.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.syvador.account.Login;
import com.syvador.account.MelreDor;
import com.lorrato.sdk.SLSDK;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI wxApi;
	private SharedPreferences accountPrefs;
	private static String logTag = "WXEntryActivity";
	private String appId;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		appId = SLSDK.getInstance().getSDKParams().getString("weixin_AppId");
		wxApi = WXAPIFactory.createWXAPI(this, appId, true);
		accountPrefs = getSharedPreferences("AccountInfo", MODE_PRIVATE);
		try {
			final Intent intent = getIntent();
			wxApi.handleIntent(intent, this);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the intent just delivered;
		// handleIntent reuses the wxApi created in onCreate.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e(logTag, "code:" + resp.errCode);

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if (resp instanceof SendAuth.Resp) {
				String code = ((SendAuth.Resp) resp).code;
				JSONObject params = new JSONObject();
				try {
					// Without a registered callback the code is dropped and nothing is saved,
					// though the activity still finishes below.
					if (MelreDor.getLoginCallback() != null) {
						params.put("solnomex", "wechat");
						params.put("loginType", "weixin");
						params.put("code", code);
						MelreDor.getLoginCallback().onSuccess(params);
						accountPrefs.edit().putString("loginType", "weixin")
								.commit();
						if (Login.act != null) {
							if (!Login.act.isFinishing()) {
								Login.act.finish();
							}
						}
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
			break;

		case BaseResp.ErrCode.ERR_UNSUPPORT:
			Log.d(logTag, "wx ERR_UNSUPPORT");
			break;

		default:
			Log.d(logTag, "wx ERR_unknow");
			break;
		}

		this.finish();
	}

}
