package ren.yale.android.cachewebviewlib;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the WebView cache library's set of cached file extensions (not served by the registry).
 */
public class CacheExtensionConfig {
    protected final Set<String> extensions = new HashSet<>();

    public CacheExtensionConfig addExtension(String extension) {
        extensions.add(extension);
        return this;
    }

    public CacheExtensionConfig removeExtension(String extension) {
        extensions.remove(extension);
        return this;
    }
}
