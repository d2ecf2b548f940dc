package com.mob.commons.identity;

import android.content.Context;

/**
 * Stand-in for MobSDK's id source base (not served by the registry): ids come from the subclass's buildInfo(),
 * read once and kept; a change callback replaces the kept value.
 */
public class IdSource {
    protected Context context;
    protected String defaultValue;
    private IdResult info;

    public IdSource(Context context) {
        this.context = context;
    }

    protected IdResult buildInfo() {
        return null;
    }

    private IdResult info() {
        if (info == null) {
            info = buildInfo();
            if (info == null) {
                info = new IdResult();
            }
        }
        return info;
    }

    public boolean isEnabled() {
        return true;
    }

    public synchronized String getPrimaryId() {
        return info().primaryValue;
    }

    public synchronized String getSecondaryId() {
        return info().secondaryValue;
    }

    public synchronized String getTertiaryId() {
        return info().tertiaryValue;
    }

    public synchronized String getQuaternaryId() {
        return null;
    }

    public String getFallbackId() {
        return defaultValue;
    }

    protected synchronized void onPrimaryChanged(String value) {
        info().primaryValue = value;
    }

    protected synchronized void onSecondaryChanged(String value) {
        info().secondaryValue = value;
    }

    protected synchronized void onTertiaryChanged(String value) {
        info().tertiaryValue = value;
    }
}
