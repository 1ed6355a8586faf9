package com.ximalaya.kidknowledge.pages.share

import com.ximalaya.kidknowledge.pages.HaiBaoActivity

import io.reactivex.functions.Consumer

/**
 * Discards the value. Any element that is not a HaiBaoInfo is discarded as well.
 */
internal class NoopConsumer<T> private constructor() : Consumer<T> {

    override fun accept(t: T) {
        (t as? HaiBaoActivity.HaiBaoInfo)?.let { noop(it) }
    }

    private fun noop(@Suppress("UNUSED_PARAMETER") info: HaiBaoActivity.HaiBaoInfo) {
        // NO OP
    }

    companion object {
        /**
         * Typed Consumer<Any> so one instance fits any subscribe call through contravariance.
         */
        val instance: Consumer<Any> = NoopConsumer()
    }
}
