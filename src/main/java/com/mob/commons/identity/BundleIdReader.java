/*
 * Reads a flag and three string values from one content provider through its call interface and
 * packs them into an IdResult for the base IdSource. buildInfo makes four provider calls in a
 * fixed order: the flag first, then one call per value. Each call goes through callProvider, which
 * picks an API by platform level and reports failures instead of throwing. A failed call therefore
 * gives a null bundle and, in turn, a false flag or a null value.
 */
package com.mob.commons.identity;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.mob.commons.StringTable;

public class BundleIdReader extends IdSource {
    /**
     * Parsed once per instance, and every call in this class goes to this same provider.
     */
    private Uri providerUri = Uri.parse(StringTable.get(118));

    public BundleIdReader(Context context) {
        super(context);
    }

    @Override
    protected IdResult buildInfo() {
        IdResult info = new IdResult();
        info.flag = readFlag();
        // The secondary and tertiary calls pass the inherited defaultValue as their argument,
        // while the primary call passes none.
        info.secondaryValue = callForString(StringTable.get(102), defaultValue);
        info.primaryValue = callForString(StringTable.get(100), null);
        info.tertiaryValue = callForString(StringTable.get(101), defaultValue);

        return info;
    }

    /**
     * Returns the success key's string when isSuccess holds. Otherwise, if any bundle came back,
     * it returns the string under a different key, so a failed call can still yield a non-null
     * value. With no bundle at all it returns null.
     */
    private String callForString(String method, String arg) {
        Bundle bundle = callProvider(method, arg);
        if (isSuccess(bundle)) {
            return bundle.getString(StringTable.get(122));
        }
        if (bundle != null) {
            return bundle.getString(StringTable.get(123));
        }
        return null;
    }

    /**
     * <p>
     * The call counts as successful when the bundle is present and its
     * status code equals 0.
     * </p>
     */
    private boolean isSuccess(Bundle bundle) {
        try {
            // A missing status key reads as -1, which counts as failure just like an absent
            // bundle.
            return null != bundle
                    && bundle.getInt(StringTable.get(119), -1) == 0;
        } catch (Throwable t) {
            return false;
        }
    }

    private Bundle callProvider(String method, String arg) {
        Bundle bundle = null;

        try {
            // From API 17 an unstable client is acquired and given back after its one call, with
            // close replacing release from API 24. From API 11 to 16 ContentResolver.call is used
            // directly. Below API 11 no call is made and null is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ContentResolver resolver = context.getContentResolver();
                ContentProviderClient client = resolver.acquireUnstableContentProviderClient(providerUri);
                bundle = client.call(method, arg, null);
                if (client != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        client.close();
                    } else {
                        client.release();
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ContentResolver resolver = context.getContentResolver();
                bundle = resolver.call(providerUri, method, arg, null);
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(t);
        }
        return bundle;
    }

    private boolean readFlag() {
        Bundle bundle = callProvider(StringTable.get(120), null);
        // The boolean defaults to true, so a successful reply without that key gives true, while
        // any failed call gives false.
        return isSuccess(bundle) && bundle.getBoolean(StringTable.get(121), true);
    }

}
