/*
 * Background GET of the MLSDK main URL plus "/test/notice" with mapData as its parameters; the
 * reply is only printed to stdout. Errors are printed, and "" is always returned.
 */
package com.melredor.sdk.solnomex;

import android.app.Activity;
import android.os.AsyncTask;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.Map;

public class LogTask extends AsyncTask<String,Void,String>
{
	private Activity activity;
	private Map mapData;
	public LogTask(Activity activity, Map mapData)
	{
		this.activity = activity;
		this.mapData = mapData;
	}
	@Override
	protected String doInBackground(String... params)
	{
		try {
			String host = MLSDK.getInstance().getMainURL();
			String result = MLHttpUtils.httpGet(host+"/test/notice", mapData);
			System.out.println("result:"+result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

}
