/*
 * Main-thread handler for Login. Messages from SendToHandler show or dismiss the progress dialog,
 * pass a response to LoginFinish, or show msg.obj as a toast. It writes Login's loadingDialog
 * field, which onDestroy also dismisses.
 */
package com.solnomex.account;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.solnomex.utils.LoadingDialog;
import com.solnomex.utils.ResourceHelper;

class LoginHandler extends Handler 
{
	final Login login;
	LoginHandler(Login login) { 
		this.login = login;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) 
		{
		case Login.LOADING_MSG_SHOW:
			// The old dialog is dismissed before the field is replaced, so no earlier dialog keeps
			// showing.
			if (login.loadingDialog != null)
				login.loadingDialog.dismiss();
			// 防止dialog不能显示
			if(login.act ==null || login.act.isFinishing())
				return;
			// Reached only while act is set and not finishing; showing a dialog on a finishing
			// activity would fail.
			login.loadingDialog = LoadingDialog.createLoadingDialog(login.act, login.getString(ResourceHelper.getIdentifier(login, "R.string.ml_tt_login_1")), null, null);
			login.loadingDialog.show();
			break;
		case Login.LOADING_MSG_DISS:
			// 这里需要根据登录界面的dialog进行消除
			if(login.loadingDialog != null && login.loadingDialog.isShowing()){
				login.loadingDialog.dismiss();
			}
			break;
		// LOGIN_FINISH and MESSAGE_TOAST need a non-null msg.obj; LOADING_MSG_DISS is sent with
		// null and never reads it.
		case Login.LOGIN_FINISH:
			login.LoginFinish(msg.obj.toString());
			break;
		case Login.MESSAGE_TOAST:
			Toast.makeText(login, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
};
