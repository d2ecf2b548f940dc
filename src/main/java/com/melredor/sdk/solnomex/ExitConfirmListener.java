/*
 * Exit handler: reports an exit event as JSON through MLSDK, finishes the SDK's current activity,
 * then ends the process.
 */
package com.melredor.sdk.solnomex;

import android.content.DialogInterface;

import com.melredor.sdk.MLSDK;

import org.json.JSONException;
import org.json.JSONObject;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
    final ExitDialogRunnable owner;
    
    ExitConfirmListener(ExitDialogRunnable exitDialogRunnable) {
        this.owner = exitDialogRunnable;
    }
    
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        JSONObject jo = new JSONObject();
        // A failed put is only printed, so onCustomData still receives the object even if it is
        // empty.
        try {
            jo.put("eventName", "exit");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        MLSDK.getInstance().onCustomData(jo.toString());
        MLSDK.getInstance().getContext().finish();
        // The process ends right after finish is requested, without waiting for the activity's
        // normal teardown.
        System.exit(0);
    }
}
