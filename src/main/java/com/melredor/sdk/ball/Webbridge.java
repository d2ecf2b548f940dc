/*
 * Opens links on behalf of a host activity. openSystemBrowser hands the URL to any app that
 * handles ACTION_VIEW. showView opens CustomerServiceActivity with the URL and the JSON text as
 * the "xf_url" and "xf_title" extras. Both do nothing without an activity and finish the host
 * activity afterwards.
 */
package com.melredor.sdk.ball;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.melredor.CustomerServiceActivity;

public class Webbridge {
    private Activity activity;
    private static Webbridge instance;

    public Webbridge(Activity act) {
        this.activity = act;
    }

    /**
     * Only the first call's activity is kept; later calls return the same bridge bound to it.
     */
    public static Webbridge getInstance(Activity act) {
        if (instance == null) {
            instance = new Webbridge(act);
        }

        return instance;
    }

    public void openSystemBrowser(String url, String token) {
        if (activity == null)
            return;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        activity.startActivity(intent);
        activity.finish();
    }

    public void showView(String url, String jsondata) {
        if (activity == null)
            return;
        Intent intent = new Intent(activity,
                CustomerServiceActivity.class);
        intent.putExtra("xf_url", url);
        intent.putExtra("xf_title", jsondata);
        activity.startActivity(intent);
        activity.finish();
    }



}
