/*
 * Supplies the current account's uid as a () -> Long so it can be passed to lazy(); each invoke
 * re-reads the account service through the uid getter.
 */
package com.ximalaya.kidknowledge.widgets

import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.service.account.AccountDelegate

internal object UidLoader : () -> Long {

    override fun invoke(): Long {
        return uid
    }

    // Uid of the logged-in account, or 0 when there is none.
    private val uid: Long
        get() {
            // Casting to AccountDelegate? keeps a null service as null, but a service of another
            // type would throw ClassCastException.
            val accountDelegate = MainApplication.getInstance().getService("account") as AccountDelegate?
            if (accountDelegate != null) {
                val account = accountDelegate.currentAccount
                if (account != null) {
                    val userInfo = account.userInfo
                    if (userInfo != null) {
                        return userInfo.uid
                    }
                }
            }
            return 0
        }
}
