package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the MSA OAID library's loader (not served by the registry): there is nothing to load here.
 */
public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
