package com.ximalaya.ting.android.xmgrowth

/**
 * 激活环境模式：ONE 为生产环境，FOUR 为测试环境，SIX 为 UAT 环境。
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class ActivateMode {
    companion object {
        /**
         * Any value other than FOUR or SIX selects the production host.
         */
        const val ONE: Int = 1
        const val FOUR: Int = 4
        const val SIX: Int = 6
    }
}
