/* Stand-in for the unserved danikula videocache (a local caching proxy for media URLs): plain.
   getProxyUrl(url), the proxy URL for a media URL, answers the URL itself, which the player opens
   directly. */
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {
    private final long maxCacheSize;

    private HttpProxyCacheServer(Builder builder) {
        this.maxCacheSize = builder.maxCacheSize;
    }

    /** The URL the player opens for url. */
    public String getProxyUrl(String url) {
        return url;
    }

    public static final class Builder {
        private long maxCacheSize;

        public Builder(Context context) {
        }

        public Builder maxCacheSize(long maxSize) {
            this.maxCacheSize = maxSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
