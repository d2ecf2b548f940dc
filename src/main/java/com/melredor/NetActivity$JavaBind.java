package com.melredor;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class NetActivity$JavaBind {
	final NetActivity activity;
	public NetActivity$JavaBind(NetActivity activity){
		this.activity = activity;
	}
	@JavascriptInterface
	public void close() {
		Log.d("NetActivityUtils", "JavaBind:close");
		activity.finish();
	}
}
