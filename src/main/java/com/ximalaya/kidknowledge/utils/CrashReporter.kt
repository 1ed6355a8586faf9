/*
 * Sets up crash reporting at startup and keeps the signed-in user's uid and enterpriseId attached
 * to reports. initCrashReport configures the package, the channel and whether this process
 * uploads. Then, only in the main process, it pushes the current account's data and subscribes
 * UserChangeListener, so later account changes replace or remove that data. If writing the account
 * data throws, the session is cleared and the login screen is opened instead.
 */
package com.ximalaya.kidknowledge.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.gson.reflect.TypeToken
import com.tencent.bugly.crashreport.CrashReport
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.app.ServiceKeys
import com.ximalaya.kidknowledge.channel.ChannelHolder
import com.ximalaya.kidknowledge.network.QxtDomainManager
import com.ximalaya.kidknowledge.service.account.Account
import com.ximalaya.kidknowledge.service.account.AccountDelegate
import com.ximalaya.kidknowledge.service.record.MainAudioService
import com.ximalaya.kidknowledge.utils.json.JsonHelper as Gsons
import com.ximalaya.ting.android.cookie.CookieStore
import com.ximalaya.ting.android.kidknowledge.account.Account2
import com.ximalaya.ting.android.kidknowledge.account.AccountChangeListener

object CrashReporter {
    const val USER_INFO_KEY = "userInfo"
    /**
     * 初始化crash信息
     */
    fun initCrashReport(context: Context) {
        // 获取当前包名
        val packageName = context.packageName

        val strategy = CrashReport.UserStrategy(context)
        strategy.setAppPackageName(packageName)
        // Only the main process uploads reports, but every process still initialises the reporter.
        strategy.setUploadProcess(ProcessUtils.isMainProcess(
                context))
        strategy.setAppChannel(ChannelHolder.currentChannelLazy
                .name)

        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy)
        if (ProcessUtils.isMainProcess(context)) {
            // The cast is nullable. If the service is missing, putCrashUserData receives null and
            // removes the user entry, and no listener is added.
            val accountService = MainApplication.getInstance()
                    .getService(ServiceKeys.accountKey) as AccountDelegate?

            try {
                putCrashUserData(context, accountService?.getCurrentAccount())
            } catch (e: Exception) {
                // 用户信息异常时清除登录状态并跳转登录页
                MainAudioService.getInstance().reportStudyTimeAndcurModelRecord()
                val stor = CookieStore.getInstance(context)
                stor.setEnabled(true)
                stor.setCookie(QxtDomainManager.getInstance().getHost(),
                        "COID=;path=/;max-age=0;domain=" + QxtDomainManager.getInstance().getBaseUrl() + ";")
                stor.flush()
                stor.clear()
                context.getSharedPreferences("account_service", Context.MODE_PRIVATE).edit().putString("account", null).commit()
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setData(Uri.parse("bily://login"))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                context.startActivity(intent)
            }
            // This is registered even after the failure path, so a later sign-in still updates the
            // report data.
            accountService?.addAccountListener(UserChangeListener)
        }
    }

    /**
     * A null account removes the key instead of storing an empty value, so reports sent after
     * sign-out carry no earlier user.
     */
    private fun putCrashUserData(context: Context, account: Account?) {
        if (account != null) {
            CrashReport.putUserData(context, USER_INFO_KEY,
                    toUserJson(account))
        } else {
            CrashReport.removeUserData(context, USER_INFO_KEY)
        }
    }

    /**
     * Produces a JSON object with exactly two keys, uid and enterpriseId, both read from the
     * account's user info.
     */
    private fun toUserJson(account: Account): String = Gsons.gsonInstance.toJson(mapOf(
            "uid" to account.getUserInfo().uid,
            "enterpriseId" to account.getUserInfo().enterpriseId
    ), TypeToken.get(Map::class.java).type)

    private object UserChangeListener : AccountChangeListener<Account2> {
        override fun onAccountChanged(oldAccount: Account2?,
                                      newAccount: Account2?) {
            // Casts both Account2 values to Account. Only the new account is used.
            onUserChanged(oldAccount as Account?, newAccount as Account?)
        }

        fun onUserChanged(oldAccount: Account?, newAccount: Account?) {
            val application = MainApplication.getInstance()
            putCrashUserData(application, newAccount)
        }
    }
}
