/*
 * Keeps the push appKey and appSecret in private companion fields and exposes them read-only
 * through getters, which are read when the push config is built.
 */
package com.ximalaya.kidknowledge.service.player

/**
 * 推送配置使用的 appKey 和 appSecret
 */
class ApiKeys {
    companion object {
        private var appKey: String = "YOUR_APP_KEY"
        private var appSecret: String = "YOUR_APP_SECRET"

        fun getAppKey(): String {
            return appKey
        }

        fun getAppSecret(): String {
            return appSecret
        }
    }
}
