/*
 * Holds account module settings as public fields filled by a Builder. The builder takes the
 * application and the app ID up front and the rest through chainable setters; build copies every
 * builder field into a new config, so unset ones stay null. AccountManager.init consumes the
 * result and keeps its provider.
 */
package com.ximalaya.ting.android.kidknowledge.account.config;

import android.app.Application;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.kidknowledge.account.AccountProvider;

public class AccountConfig {

    public Application application;

    public String loginUrl;

    public String callbackUrl;

    public String clientSecret;

    public String scheme;

    public String appId;

    /**
     * Raw AccountProvider type; AccountManager keeps this instance and routes registry, login
     * handler and account lookups through it.
     */
    public AccountProvider provider;

    public static class Builder {

        private Application application;

        private String loginUrl;

        private String callbackUrl;

        private String clientSecret;

        private String scheme;

        public String appId;

        private AccountProvider provider;

        /**
         * The two required values come through the constructor; all other settings are optional
         * and default to null.
         */
        public Builder(@NonNull Application application, @NonNull String appId) {
            this.application = application;
            this.appId = appId;
        }

        public Builder setLoginUrl(String loginUrl) {
            this.loginUrl = loginUrl;
            return this;
        }

        public Builder setCallbackUrl(String callbackUrl) {
            this.callbackUrl = callbackUrl;
            return this;
        }

        public Builder setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
            return this;
        }

        public Builder setScheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        public Builder setProvider(AccountProvider provider) {
            this.provider = provider;
            return this;
        }

        /**
         * Each build returns a new config, so setter calls made afterwards do not change configs
         * already built, though the provider object is shared by reference.
         */
        public AccountConfig build() {
            AccountConfig config = new AccountConfig();
            config.application = application;
            config.loginUrl = loginUrl;
            config.provider = provider;
            config.callbackUrl = callbackUrl;
            config.clientSecret = clientSecret;
            config.scheme = scheme;
            config.appId = appId;
            return config;
        }

    }

}
