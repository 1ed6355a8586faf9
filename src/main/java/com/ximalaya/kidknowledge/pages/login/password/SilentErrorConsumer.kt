/*
 * Singleton RxJava onError callback whose empty handler drops each error; the WeChat login request
 * uses it.
 */
package com.ximalaya.kidknowledge.pages.login.password

import io.reactivex.functions.Consumer

/**
 * 需要忽略异常的场景
 */
object SilentErrorConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        ignoreError(t)
    }

    /**
     * 忽略异常
     */
    private fun ignoreError(e: Throwable) {
    }
}
