/*
 * An immutable holder built through its Builder. Each setter fills in one value and returns the
 * builder for chaining, and build copies the values into a new config. Values never set stay null,
 * and AppConfig's getters pass that null on.
 */
package com.ximalaya.ting.android.kidknowledge.basiccore.utils;

import android.content.Context;

/**
 * The ids and keys of the third-party SDKs, built once and handed to AppConfig.init.
 */
public class ThirdPartyConfig {
    private final Context context;
    private final String appId;
    private final String appKey;
    private final String appSecret;

    /**
     * Private, so a config only comes from Builder.build; the values are copied here, so later
     * builder calls do not change a config already built.
     */
    private ThirdPartyConfig(Builder builder) {
        this.context = builder.context;
        this.appId = builder.appId;
        this.appKey = builder.appKey;
        this.appSecret = builder.appSecret;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public static class Builder {
        private final Context context;
        private String appId;
        private String appKey;
        private String appSecret;

        public Builder(Context context) {
            // Keeps the application context where there is one, so a config held statically by
            // AppConfig does not pin an activity.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public ThirdPartyConfig build() {
            return new ThirdPartyConfig(this);
        }
    }
}
