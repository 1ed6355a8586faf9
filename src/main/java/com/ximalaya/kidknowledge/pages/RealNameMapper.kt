/*
 * RxJava function that reads the empName field from an account's user info, shown on the poster
 * with a fixed suffix.
 */
package com.ximalaya.kidknowledge.pages

import com.ximalaya.kidknowledge.service.account.Account
import io.reactivex.functions.Function

internal object RealNameMapper : Function<Account, String> {
    override fun apply(account: Account): String {
        return toRealName(account)
    }

    private fun toRealName(it: Account): String {
        return it.userInfo.empName
    }
}
