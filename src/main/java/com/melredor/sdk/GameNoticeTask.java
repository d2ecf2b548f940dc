/*
 * Fetches the game notice for the SDK's current channel with a background HTTP GET, then hands the
 * response text to the SDK's http_Notice on the UI thread.
 */
package com.melredor.sdk;

import android.os.AsyncTask;

import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

final class GameNoticeTask extends AsyncTask<String, Integer, String> {
    GameNoticeTask(MLSDK sdk) {
        super();
        this.sdk = sdk;
    }

    private final MLSDK sdk;

    protected final String doInBackground(String... params) {
        String url = "https://www.game-notice.example/GetGameNotice/" + this.sdk.getCurrChannel();
        // No headers are set, so the request goes out with an empty header map.
        Map headerParams = new HashMap();


        try {
            String result = MLHttpUtils.httpGet(url, headerParams);
            // A null result and any exception both become an empty string, so http_Notice always
            // receives a non-null value.
            return result == null ? "" : result;
        } catch (Exception e) {
            return "";
        }
    }

    protected final void onPostExecute(String result) {
        this.sdk.http_Notice(result);
    }
}
