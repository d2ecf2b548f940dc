/*
 * Verifies a login in the background: onPreExecute posts ShowLoadingRunnable to the main thread to
 * show a loading dialog, doInBackground passes the first Map to SLGameVerify.auth, and
 * onPostExecute closes that dialog and hands the token to the SDK.
 */
package com.lorrato.sdk;

import android.os.AsyncTask;

import com.lorrato.sdk.verify.SLGameToken;
import com.lorrato.sdk.verify.SLGameVerify;

import java.util.Map;

final class  LoginVerifyTask extends AsyncTask<Map, SLGameToken, SLGameToken> {
	final SLSDK sdk;

	LoginVerifyTask(SLSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	protected final SLGameToken doInBackground(Map... params) {
		// Only the first argument is read, so execute must be given at least one Map or this index
		// fails.
		return SLGameVerify.auth(params[0]);
	}

	@Override
	protected final void onPostExecute(SLGameToken token) {
		// The dialog is dismissed only while the activity is not finishing and the dialog is
		// showing; onAuthResult is called in every case, including when auth returned null.
		if ((!SLSDK.getInstance().getContext().isFinishing()) && (this.sdk.loadingDialog != null)
				&& (this.sdk.loadingDialog.isShowing()))
			this.sdk.loadingDialog.dismiss();
		this.sdk.onAuthResult(token);
	}

	@Override
	protected final void onPreExecute() {
		SLSDK.getInstance().runOnMainThread(
				new ShowLoadingRunnable(this));
	}
}
