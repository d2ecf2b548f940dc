/*
 * Runs the silent login on a worker thread: after a two-second pause it posts AutoLoginUiTask to
 * the main thread, then, while MelreDor.autoLogin is set, sends the cached refresh token to the
 * AutoLogin endpoint. A 200 reply hands the data object to the login callback and stores the new
 * refresh token. A failed send, another result code or an unparsable reply opens the Login screen
 * instead. It reads and writes MelreDor's static flags and preferences, so MelreDor.Login must
 * have run first.
 */
package com.solnomex.account;

import android.app.Activity;
import android.os.SystemClock;

import com.solnomex.utils.HttpProxy;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AutoLoginThread extends Thread
{
	 AutoLoginThread(AutoLoginRunnable owner, Activity activity) 
	 {
		this.owner = owner;
		this.activity = activity;
	}

	private final Activity activity;
	final AutoLoginRunnable owner;
	
	public void run()
	{
			// Blocks this worker thread, not the UI, for 2000 ms before anything is posted or
			// sent.
			SystemClock.sleep(2000);
			
			MLSDK.getInstance().runOnMainThread(new AutoLoginUiTask(this));
			
			// autoLogin为false时不再执行自动登录请求
			if (MelreDor.autoLogin) {
				MelreDor.isAutoLogining = true;
				Map<String, String> params = new HashMap<String, String>();
				params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
				params.put("refreshToken", MLSDK.getInstance().getCache("MLRefreshToken"));
				
				Map<String, String> head = MLHttpUtils.getHeaderParams();
				// The signature covers both the body params and the default headers, so it is
				// added to head only after both are complete.
				String sign = MLHttpUtils.Sign(params, head, MLSDK.getInstance().getAppKey());
				head.put("X-App-Sign", sign);

				boolean isOnLine = HttpProxy.sendPost(HttpProxy.getLoginUrl()+"/AutoLogin", params, head);
				if (isOnLine) {
					try 
					{
						JSONObject reply = new JSONObject(HttpProxy.getResult());
						if (reply.getInt("result") == 200) 
						{
							// 自动登录成功
							if (MelreDor.getLoginCallback() != null) 
							{// phone：自动登录
								// loginType goes into "data", which is what the callback receives.
								reply.getJSONObject("data").put("loginType", "phone");
								MelreDor.getLoginCallback().onSuccess(reply.getJSONObject("data"));
								MelreDor.preferences.edit().putString("loginType", "phone").commit();
							}
							
							JSONObject data = reply.getJSONObject("data");
							// The refresh token is saved only after the callback has run.
							MLSDK.getInstance().setCache("MLRefreshToken", data.getString("refreshToken"));
							MelreDor.preferences.edit().putBoolean("bAutoLogin", true).commit();
						} else {
							MelreDor.startActivity(activity);
						}
					} catch (JSONException e) {
						MelreDor.startActivity(activity);
					}
				} else {
					MelreDor.startActivity(activity);
				}

			}
	}
}
