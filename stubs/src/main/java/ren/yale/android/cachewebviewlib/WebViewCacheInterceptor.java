package ren.yale.android.cachewebviewlib;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the WebView cache library's settings (not served by the registry). It only keeps what it is given;
 * no cache is kept here, the WebView fetches everything itself.
 */
public class WebViewCacheInterceptor {

    public static class Builder {
        final Context context;
        File cachePath;
        CacheType cacheType = CacheType.NORMAL;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCachePath(File path) {
            cachePath = path;
            return this;
        }

        /**
         * The library's builder keeps the size; this stub ignores it.
         */
        public Builder setCacheSize(long size) {
            return this;
        }

        public Builder setConnectTimeoutSecond(long s) {
            return this;
        }

        public Builder setReadTimeoutSecond(long s) {
            return this;
        }

        public Builder setWriteTimeoutSecond(long s) {
            return this;
        }

        public Builder setCacheType(CacheType type) {
            cacheType = type;
            return this;
        }

        public Builder setAssetsDir(String dir) {
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig config) {
            return this;
        }

        public Builder setDebug(boolean debug) {
            return this;
        }
    }
}
