/*
 * Reads three identifier values by querying content URIs built from StringTable entries. The
 * source reports itself enabled only when a system property, read by reflection, equals "1". Each
 * readValue call queries its URI and takes the "value" column from the first row. It then
 * registers a ContentObserver for that URI once. Later changes at that URI trigger
 * onSettingChanged, which reads the value again and passes it to the matching change callback.
 * buildInfo fills the result and substitutes getFallbackId when the secondary value is empty.
 */
package com.mob.commons.identity;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.mob.commons.StringTable;

import java.lang.reflect.Method;

public class PropertyIdReader extends IdSource {

    /**
     * Each observer is created on the first read of its position and kept, so registration happens
     * at most once per position.
     */
    private PropertyIdReader.SettingObserver primaryObserver = null;
    private PropertyIdReader.SettingObserver secondaryObserver = null;
    private PropertyIdReader.SettingObserver tertiaryObserver = null;

    /**
     * Appended to the URIs for positions 1 and 2 only.
     */
    private String fallbackValue = "11154";

    public PropertyIdReader(Context context) {
        super(context);
    }

    private String getSystemProperty(String key, String def) {
        try {
            // SystemProperties is not public API, so it is reached through reflection. Any failure
            // is reported and def is returned.
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("get", new Class[]{String.class, String.class});
            return (String) method.invoke(cls, new Object[]{key, "unknown"});
        } catch (Throwable th) {
            ErrorReporter.getInstance().report(th);
        }
        return def;
    }

    @Override
    public synchronized boolean isEnabled() {
        // Enabled only when the property reads exactly "1". A failed lookup gives "0", which
        // counts as false.
        return "1".equals(getSystemProperty(StringTable.get(94), "0"));
    }

    private void onSettingChanged(boolean selfChange, int position) {
        try {
            // Positions map 0 to primary, 1 to tertiary and 2 to secondary, matching buildInfo.
            // Any other position reads null and changes nothing.
            String value = readValue(position);
            if (position == 0) {
                onPrimaryChanged(value);
            } else if (position == 2) {
                onSecondaryChanged(value);
            } else if (position == 1) {
                onTertiaryChanged(value);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns null for any position outside 0 to 2, which makes readValue return null before
     * querying or registering an observer.
     */
    private String buildUri(int position) {
        String valueOfUri = null;
        switch (position) {
            case 0:
                valueOfUri = StringTable.get(95);
                break;
            case 1:
                valueOfUri = StringTable.get(96) + fallbackValue;
                break;
            case 2:
                valueOfUri = StringTable.get(97) + fallbackValue;
                break;
            default:
                break;
        }
        return valueOfUri;
    }

    private void registerObserver(int position) {
        switch (position) {
            case 0:
                if (primaryObserver == null) {
                    primaryObserver = new PropertyIdReader.SettingObserver(this, 0);
                    // Only position 0 also watches descendant URIs (notifyForDescendants true).
                    // Positions 1 and 2 watch their exact URI.
                    context.getContentResolver().registerContentObserver(Uri.parse(buildUri(0)), true, primaryObserver);
                }
                break;
            case 1:
                if (secondaryObserver == null) {
                    secondaryObserver = new PropertyIdReader.SettingObserver(this, 1);
                    context.getContentResolver().registerContentObserver(Uri.parse(buildUri(1)), false, secondaryObserver);
                }
                break;
            case 2:
                if (tertiaryObserver == null) {
                    tertiaryObserver = new PropertyIdReader.SettingObserver(this, 2);
                    context.getContentResolver().registerContentObserver(Uri.parse(buildUri(2)), false, tertiaryObserver);
                }
                break;
            default:
                break;
        }
    }

    public String readValue(int position) {
        String uri = buildUri(position);
        if (uri == null) {
            return null;
        }
        String rsp = null;
        Cursor cr = null;
        try {
            Uri mUri = Uri.parse(uri);
            cr = context.getContentResolver().query(mUri, null, null, null, null);
            if (cr != null && cr.moveToNext()) {
                // Only the first row is read, and a null cursor or an empty result leaves rsp
                // null.
                rsp = cr.getString(cr.getColumnIndex("value"));
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(t);
        } finally {
            try {
                if (cr != null) {
                    cr.close();
                }
            } catch (Throwable ignored) {
            }
            try {
                // Registration runs in finally, so an observer is attached even when the query
                // fails or returns no row. Registration errors are ignored.
                registerObserver(position);
            } catch (Throwable ignored) {
            }
        }
        return rsp;
    }

    @Override
    protected IdResult buildInfo() {
        IdResult info = new IdResult();
        info.primaryValue = readValue(0);
        info.tertiaryValue = readValue(1);
        info.secondaryValue = readValue(2);
        // Fall back to the base source's id when none was read
        if (TextUtils.isEmpty(info.secondaryValue)) {
            info.secondaryValue = getFallbackId();
        }
        return info;
    }

    private static class SettingObserver extends ContentObserver {
        private int index;
        private PropertyIdReader owner;

        public SettingObserver(PropertyIdReader owner, int index) {
            // With a null Handler, onChange is delivered on a binder thread rather than the main
            // thread.
            super(null);
            this.index = index;
            this.owner = owner;
        }

        @Override
        public void onChange(boolean selfChange) {
            if (null != owner) {
                owner.onSettingChanged(selfChange, index);
            }
        }
    }

}
