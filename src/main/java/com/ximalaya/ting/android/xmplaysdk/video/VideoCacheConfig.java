/*
 * Holds the cache settings produced by Builder: an on/off switch, a set of blocked URL substrings,
 * a slice size and a cache size cap. isCacheable combines the switch with the patterns to decide
 * per URL.
 */
package com.ximalaya.ting.android.xmplaysdk.video;

import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class VideoCacheConfig {
    public final Context context;
    public final boolean enabled;
    private final Set<String> blockedPatterns;
    public long sliceSize = 1*1024*1024;
    public final long maxCacheSize;

    private VideoCacheConfig(Builder builder) {
        this.context = builder.context;
        this.enabled = builder.enabled;
        this.blockedPatterns = builder.blockedPatterns;
        this.sliceSize = builder.sliceSize;
        this.maxCacheSize = builder.maxCacheSize;
    }

    public static VideoCacheConfig create(Context context) {
        return new Builder(context).build();
    }

    public boolean isCacheable(String url) {
        if (!enabled) {
            return false;
        }
        if (blockedPatterns == null) {
            return true;
        }
        String lowerCase = url.toLowerCase();
        for (String item: blockedPatterns) {
            if (lowerCase.contains(item)) {
                return false;
            }
        }
        return true;
    }

    public static class Builder {
        private Context context;
        private boolean enabled = true;
        private Set<String> blockedPatterns;
        /**
         * Defaults used when the setters are not called: 1 MiB slices and a 200 MiB cache cap.
         */
        private long sliceSize = 1*1024*1024;
        private long maxCacheSize = 200*1024*1024;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * Each call replaces the previous pattern set rather than adding to it, and duplicate
         * patterns collapse in the HashSet.
         */
        public Builder addBlockedPatterns(String... patterns) {
            blockedPatterns = new HashSet<>();
            blockedPatterns.addAll(Arrays.asList(patterns));
            return this;
        }

        public Builder setSliceSize(long size) {
            this.sliceSize = size;
            return this;
        }

        public Builder setMaxCacheSize(long size) {
            this.maxCacheSize = size;
            return this;
        }

        public VideoCacheConfig build() {
            return new VideoCacheConfig(this);
        }
    }

}
