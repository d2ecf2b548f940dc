/*
 * Serves four cached identifier values, each fetched by name from one content provider and kept in
 * a ClientIDCacheValue slot until its expiry time passes. Each public getter is synchronized on
 * the reader and delegates to readSlot. readSlot returns the cached value while it is valid;
 * otherwise it queries the provider and stores the returned value and expiry. A reply whose status
 * code is not 1000 registers, at most once, a broadcast receiver. That receiver zeroes the expiry
 * of the slot named in a matching broadcast, forcing the next getter call to query again. A fifth
 * slot, optOutSlot, is read through the same query path without expiry handling.
 */
package com.mob.commons.identity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import com.mob.commons.StringTable;

import java.util.ArrayList;

public class ContentIdReader extends IdSource {
    /**
     * Slot names come from StringTable and serve as the query's selection argument. A new slot
     * starts with expiry 0, so its first read always queries the provider.
     */
    private ClientIDCacheValue primarySlot = new ClientIDCacheValue(StringTable.get(71));
    private ClientIDCacheValue secondarySlot = new ClientIDCacheValue(StringTable.get(69));
    private ClientIDCacheValue tertiarySlot = new ClientIDCacheValue(StringTable.get(70));
    private ClientIDCacheValue quaternarySlot = new ClientIDCacheValue(StringTable.get(75));
    private ClientIDCacheValue optOutSlot = new ClientIDCacheValue(StringTable.get(125));
    /**
     * Created lazily by registerResetReceiver, so it stays null until the first reply with a
     * status code other than 1000.
     */
    private BroadcastReceiver resetReceiver;

    public ContentIdReader(Context context) {
        super(context);
    }

    @Override
    public synchronized String getQuaternaryId() {
        // The query runs on the application context. With no context the getter returns null
        // without touching the cache.
        return context == null ? null : readSlot(context.getApplicationContext(), quaternarySlot, false);
    }

    @Override
    public synchronized String getSecondaryId() {
        return context == null ? null : readSlot(context.getApplicationContext(), secondarySlot, false);
    }

    @Override
    public synchronized String getPrimaryId() {
        return context == null ? null : readSlot(context.getApplicationContext(), primarySlot, false);
    }

    @Override
    public synchronized String getTertiaryId() {
        return context == null ? null : readSlot(context.getApplicationContext(), tertiarySlot, false);
    }

    /**
     * When postFlag is true, the read skips the cache check and the expiry and status handling. It
     * also marks the slot with "1" if the provider returns no cursor.
     */
    private String readSlot(Context context, ClientIDCacheValue slot, boolean postFlag) {
        if (slot == null) {
            return null;
        }
        // Example: an expiry 5000 ms past the current time makes isValid true, and the cached
        // value is returned without a query, even when that value is null.
        if (!postFlag && slot.isValid()) {
            return slot.getValue();
        }

        Uri uri = Uri.parse(StringTable.get(124));
        Cursor query = null;
        try {
            query = context.getContentResolver().query(uri, null, null, new String[]{slot.slotName}, null);
            if (query != null) {
                query.moveToFirst();
                String result = null;
                int valueColumn = query.getColumnIndex(StringTable.get(126));
                if (valueColumn >= 0) {
                    result = query.getString(valueColumn);
                    // The slot is overwritten whenever the column exists, even if the column holds
                    // null.
                    slot.setValue(result);
                }

                if (!postFlag) {
                    int expireColumn = query.getColumnIndex(StringTable.get(130));
                    if (expireColumn >= 0) {
                        // The expiry is stored as given and later compared with
                        // System.currentTimeMillis, so it is an absolute time in milliseconds, not
                        // a duration.
                        slot.setExpiry(query.getLong(expireColumn));
                    }
                    int codeColumn = query.getColumnIndex(StringTable.get(119));
                    if (codeColumn >= 0) {
                        // Any status other than 1000 registers the reset receiver. It then checks
                        // the opt-out slot, querying it again whenever the first check does not
                        // report "0".
                        if (query.getInt(codeColumn) != 1000) {
                            registerResetReceiver();
                            if (!isOptedOut(false)) {
                                isOptedOut(true);
                            }
                        }
                    }
                }

                // If an exception is thrown earlier, the outer handler closes the cursor.
                query.close();
                return result;
            }

            if (postFlag) {
                // Storing "1" before the check below makes the nested isOptedOut(false) find a
                // cached value and return false instead of querying again.
                slot.setValue("1");
            }
            if (isOptedOut(false)) {
                isOptedOut(true);
            }
        } catch (Throwable t) {
            if (query != null) {
                query.close();
            }
            // Errors are reported rather than thrown, so callers see null.
            ErrorReporter.getInstance().report(t);
        }
        return null;
    }

    /**
     * With forceQuery false, a cached value decides the answer, and "0" means true. Otherwise, or
     * when nothing is cached, it queries through readSlot with postFlag true and returns true only
     * for "0".
     */
    private boolean isOptedOut(boolean forceQuery) {
        if (!forceQuery) {
            if (optOutSlot != null && optOutSlot.getValue() != null) {
                return optOutSlot.getValue().equals("0");
            }
        }
        String value = readSlot(context, optOutSlot, true);
        return value != null && "0".equals(value);
    }

    private void registerResetReceiver() {
        try {
            if (resetReceiver == null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(StringTable.get(131));
                resetReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Expire the cached slot named in the broadcast when it targets this app
                        try {
                            if (context == null || intent == null) {
                                return;
                            }
                            boolean isTargetApp = false;
                            // The receiver acts only on broadcasts whose type extra equals 2 and
                            // whose package list contains this app's package. A missing type extra
                            // defaults to 0 and is ignored.
                            if (intent.getIntExtra(StringTable.get(127), 0) == 2) {
                                ArrayList<String> packages = intent.getStringArrayListExtra(StringTable.get(128));
                                if (packages != null) {
                                    isTargetApp = packages.contains(context.getPackageName());
                                }
                            }
                            if (isTargetApp) {

                                String resetName = intent.getStringExtra(StringTable.get(129));
                                if (resetName != null) {
                                    if (resetName.equals(StringTable.get(71))) {
                                        // Setting the expiry to 0 makes isValid false, so the
                                        // matching getter queries again. The cached value stays
                                        // until that query. Names that match no slot are ignored.
                                        primarySlot.setExpiry(0);
                                    } else if (resetName.equals(StringTable.get(69))) {
                                        secondarySlot.setExpiry(0);
                                    } else if (resetName.equals(StringTable.get(70))) {
                                        tertiarySlot.setExpiry(0);
                                    } else if (resetName.equals(StringTable.get(75))) {
                                        quaternarySlot.setExpiry(0);
                                    }
                                }
                            }
                        } catch (Throwable ignored) {
                        }

                    }
                };
                // Registered with a permission string, so only senders holding that permission
                // reach the receiver. Registration errors are swallowed.
                context.registerReceiver(resetReceiver, filter, StringTable.get(132), null);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Holds one named value and an absolute expiry time in milliseconds. The value counts as valid
     * only while the expiry is later than the current time.
     */
    public static class ClientIDCacheValue {

        private String slotName, value;
        private long expiry;

        public ClientIDCacheValue(String slotName) {
            this.slotName = slotName;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setExpiry(long expiry) {
            this.expiry = expiry;
        }

        public boolean isValid() {
            return expiry > System.currentTimeMillis();
        }
    }

}
