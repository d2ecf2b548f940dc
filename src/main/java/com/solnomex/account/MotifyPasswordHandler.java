/*
 * Runs MotifyPassword's UI work for messages posted to it, chosen by msg.what, and reads and
 * replaces the screen's loadingDialog field.
 */
package com.solnomex.account;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solnomex.utils.LoadingDialog;

/**
 * MotifyPassword's UI-thread handler: 10 toast, 11 show loading, 12 hide loading, 17/18 result.
 */
class MotifyPasswordHandler extends Handler {
	final MotifyPassword mp;

	MotifyPasswordHandler(MotifyPassword mp) {
		this.mp = mp;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 10:
			// Case 10 needs a non-null msg.obj; its toString is the toast text.
			Toast.makeText(mp, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			break;
		case 11:
			// Any earlier dialog is dismissed first, so repeated 11 messages never stack two
			// loading dialogs.
			if (mp.loadingDialog != null)
				mp.loadingDialog.dismiss();
			// 界面正在关闭时不再显示dialog
			if (!mp.isFinishing()) {
				mp.loadingDialog = LoadingDialog.createLoadingDialog(mp, msg.obj.toString(), null, null);
				mp.loadingDialog.show();
			}
			break;
		case 12:
			if (mp.loadingDialog != null && mp.loadingDialog.isShowing())
				mp.loadingDialog.dismiss();
			break;
		case 17:
		case 18:
			// 17 and 18 are handled alike: the message text goes to SetPwFinish.
			mp.SetPwFinish(msg.obj.toString());
			break;
		default:
			break;
		}
	}
}
