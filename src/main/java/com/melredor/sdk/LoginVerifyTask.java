/*
 * Verifies login parameters in the background. Before it starts, it posts a loading dialog to the
 * main thread. It then calls MelreDorVerify.auth with the first map argument. Afterwards it closes
 * the SDK's dialog if the activity is still alive and passes the token to onAuthResult.
 */
package com.melredor.sdk;

import android.os.AsyncTask;

import com.melredor.sdk.verify.MelreDorToken;
import com.melredor.sdk.verify.MelreDorVerify;

import java.util.Map;

final class LoginVerifyTask extends AsyncTask<Map, Integer, MelreDorToken> {
    LoginVerifyTask(MLSDK sdk) {
        super();
        this.sdk = sdk;
    }

    final MLSDK sdk;

    protected final void onPreExecute() {
        MLSDK.getInstance().runOnMainThread(new ShowLoginDialogRunnable(this));
    }

    protected final MelreDorToken doInBackground(Map... params) {
        return MelreDorVerify.auth(params[0]);
    }

    protected final void onPostExecute(MelreDorToken result) {
        if (!MLSDK.getInstance().getContext().isFinishing() && this.sdk.dialog != null && this.sdk.dialog.isShowing()) {
            this.sdk.dialog.dismiss();
        }
        this.sdk.onAuthResult(result);
    }
}
