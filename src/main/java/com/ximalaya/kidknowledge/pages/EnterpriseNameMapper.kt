/*
 * RxJava function that reads an account's enterprise name from its user info; the poster shows it
 * as the company name.
 */
package com.ximalaya.kidknowledge.pages

import com.ximalaya.kidknowledge.service.account.Account
import io.reactivex.functions.Function

internal object EnterpriseNameMapper : Function<Account, String> {
    override fun apply(account: Account): String {
        return toEnterpriseName(account)
    }

    private fun toEnterpriseName(it: Account): String {
        return it.userInfo.enterpriseName
    }
}
