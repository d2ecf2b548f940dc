/*
 * Immutable log record serialized to a JSON object string.
 */
package com.melredor.sdk.log;

import org.json.JSONObject;

/**
 * 一条远程日志
 */
public class ULog {
    private final String level;
    private final String tag;
    private final String msg;
    private final Throwable error;

    public ULog(String level, String tag, String msg, Throwable error) {
        this.level = level;
        this.tag = tag;
        this.msg = msg;
        this.error = error;
    }

    public String toJSON() {
        try {
            JSONObject json = new JSONObject();
            json.put("level", level);
            json.put("tag", tag);
            // A null level, tag or msg leaves that key out, since JSONObject.put with a null value
            // removes the key.
            json.put("msg", msg);
            if (error != null) {
                // The stack key is present only when an error is attached; it holds the full trace
                // text.
                json.put("stack", android.util.Log.getStackTraceString(error));
            }
            return json.toString();
        } catch (Exception e) {
            // If building fails, "{}" is returned, so callers always get parseable JSON.
            return "{}";
        }
    }
}
