/*
 * Immutable per-request cache settings built through Builder, plus the matcher classes that decide
 * whether stored data fits a request. Builder collects flags, expiry, cache mode and matchers, and
 * build fills in a default cache mode and cache matcher before the constructor copies every field.
 * Both matchers treat the expected map as a subset check: each expected key must be present in the
 * actual map with an equal string value, and extra actual keys are allowed.
 */
package com.ximalaya.ting.httpclient;

import android.text.TextUtils;

import java.util.Map;

public class RequestConfig {

    public static class ParamsMatcher {
        /**
         * Example: expected {page=1} matches actual {page="1", size="20"}, because String.valueOf
         * turns 1 into "1".
         */
        public boolean matches(Map<String, ?> expectedPairs, Map<String, String> actualPairs) {
            // An empty expectation matches anything, including a null actual map.
            if (expectedPairs == null || expectedPairs.size() <= 0) {
                return true;
            }

            // A map with fewer entries than there are expected keys cannot hold all of them, so
            // this fails before the loop.
            if (actualPairs == null || actualPairs.size() < expectedPairs.size()) {
                return false;
            }

            for (String key : expectedPairs.keySet()) {
                // A null expected value becomes the text "null", which does not equal the null
                // returned for a missing actual key.
                String expectedValue = String.valueOf(expectedPairs.get(key));
                String actualValue = actualPairs.get(key);
                if (!TextUtils.equals(expectedValue, actualValue)) {
                    return false;
                }
            }

            return true;
        }
    }

    public static class CacheMatcher {
        @SuppressWarnings("RedundantIfStatement")
        public boolean matches(Map<String, ?> expectedPairs, Map<String, String> actualPairs,
                               Map<String, ?> expectedHeaders, Map<String, String> actualHeaders) {
            // Params and headers are checked with the same subset rule. A null or empty
            // expectation skips that half, and both halves must pass.
            if (expectedPairs != null && expectedPairs.size() > 0) {
                if (actualPairs == null || actualPairs.size() < expectedPairs.size()) {
                    return false;
                }

                for (String key : expectedPairs.keySet()) {
                    String expectedValue = String.valueOf(expectedPairs.get(key));
                    String actualValue = actualPairs.get(key);
                    if (!TextUtils.equals(expectedValue, actualValue)) {
                        return false;
                    }
                }
            }

            if (expectedHeaders != null && expectedHeaders.size() > 0) {
                if (actualHeaders == null || actualHeaders.size() < expectedHeaders.size()) {
                    return false;
                }

                for (String key : expectedHeaders.keySet()) {
                    String expectedValue = String.valueOf(expectedHeaders.get(key));
                    String actualValue = actualHeaders.get(key);
                    if (!TextUtils.equals(expectedValue, actualValue)) {
                        return false;
                    }
                }
            }

            return true;
        }
    }

    public enum CacheMode {
        ON_ERROR,
        IMMEDIATELY,
    }

    public final boolean readEnabled;
    public final boolean writeEnabled;
    public final boolean forceRefresh;

    public final long expireMillis;

    public final CacheMode cacheMode;
    public final CacheMatcher cacheMatcher;
    public final ParamsMatcher paramsMatcher;

    /**
     * Every flag is off, the mode is ON_ERROR and the cache matcher is the default one.
     */
    public static RequestConfig defaultConfig() {
        return new Builder().build();
    }

    /**
     * Copies the builder fields as they are; only build() applies the cacheMode and cacheMatcher
     * defaults.
     */
    public RequestConfig(Builder builder) {
        this.readEnabled = builder.readEnabled;
        this.writeEnabled = builder.writeEnabled;
        this.forceRefresh = builder.forceRefresh;
        this.expireMillis = builder.expireMillis;
        this.cacheMode = builder.cacheMode;
        this.cacheMatcher = builder.cacheMatcher;
        this.paramsMatcher = builder.paramsMatcher;
    }

    public static class Builder {
        private boolean readEnabled;
        private boolean writeEnabled;
        private boolean forceRefresh;
        private long expireMillis;
        private CacheMode cacheMode;
        private CacheMatcher cacheMatcher;
        private ParamsMatcher paramsMatcher;

        public Builder() {
            // Read, write and force-refresh default to false, and expiry defaults to
            // Integer.MAX_VALUE milliseconds.
            this.expireMillis = Integer.MAX_VALUE;
        }

        public Builder enableRead() {
            readEnabled = true;
            return this;
        }

        public Builder enableWrite() {
            writeEnabled = true;
            return this;
        }

        public Builder enableForceRefresh() {
            forceRefresh = true;
            return this;
        }

        public Builder setExpire(long expireMs) {
            expireMillis = expireMs;
            return this;
        }

        public Builder setCacheMode(CacheMode mode) {
            cacheMode = mode;
            return this;
        }

        public Builder setCacheMatcher(CacheMatcher matcher) {
            cacheMatcher = matcher;
            return this;
        }

        public Builder setParamsMatcher(ParamsMatcher matcher) {
            paramsMatcher = matcher;
            return this;
        }

        /**
         * paramsMatcher stays null when it was not set.
         */
        public RequestConfig build() {
            if (cacheMode == null) {
                cacheMode = CacheMode.ON_ERROR;
            }

            if (cacheMatcher == null) {
                cacheMatcher = new CacheMatcher();
            }

            return new RequestConfig(this);
        }
    }

}
