/*
 * RxJava function that turns an account into a Uri parsed from its user info avatar string, for
 * the poster's user icon.
 */
package com.ximalaya.kidknowledge.pages

import android.net.Uri
import com.ximalaya.kidknowledge.service.account.Account
import io.reactivex.functions.Function

internal object AvatarUriMapper : Function<Account, Uri> {
    override fun apply(account: Account): Uri {
        return toAvatarUri(account)
    }

    private fun toAvatarUri(it: Account): Uri {
        return Uri.parse(it.userInfo.avatar)
    }
}
