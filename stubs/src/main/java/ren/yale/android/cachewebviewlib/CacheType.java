package ren.yale.android.cachewebviewlib;

/**
 * Stand-in for the cache mode of the WebView cache library (not served by the registry).
 */
public enum CacheType {
    NORMAL, FORCE
}
