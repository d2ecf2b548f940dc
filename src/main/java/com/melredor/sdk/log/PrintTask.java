/*
 * Each run drains the owner's queue with getAndClear, so a log is taken once, and an empty queue
 * sends nothing. Each ULog's toJSON string becomes one array element, so the array holds strings,
 * not nested objects.
 */
package com.melredor.sdk.log;

import com.melredor.sdk.utils.MLHttpUtils;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * Timer task that posts the printer's queued logs as one JSON array to its endpoint.
 */
final class PrintTask extends TimerTask {
    final URemoteLogPrinter owner;

    PrintTask(URemoteLogPrinter owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        List logs = owner.getAndClear();
        if (logs.isEmpty()) {
            return;
        }
        JSONArray array = new JSONArray();
        for (Object log : logs) {
            array.put(((ULog) log).toJSON());
        }
        Map params = new HashMap();
        params.put("log", array.toString());
        // The request body has one parameter, log, holding the array text; the header map is
        // empty.
        MLHttpUtils.sendPost(owner.endpoint, params, new HashMap());
    }
}
