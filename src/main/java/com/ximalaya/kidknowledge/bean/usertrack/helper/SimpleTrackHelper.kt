/*
 * Turns track parameters into numbered UserTrack events and hands them to UserTrackManager. It
 * also carries a "from page" string between screens through Intent and Bundle extras. Each
 * recorded event takes the next value of a sequence number kept in SharedPreferences, so numbering
 * continues across app restarts. Recording runs on the io scheduler, and errors there are only
 * printed.
 */
package com.ximalaya.kidknowledge.bean.usertrack.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.app.ServiceKeys
import com.ximalaya.kidknowledge.config.AppConstants
import com.ximalaya.kidknowledge.bean.usertrack.TrackParams
import com.ximalaya.kidknowledge.bean.usertrack.UserTrack
import com.ximalaya.kidknowledge.bean.usertrack.UserTrackManager
import com.ximalaya.kidknowledge.service.TaskMessageManager
import com.ximalaya.kidknowledge.service.account.AccountDelegate
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.locks.ReentrantReadWriteLock

class SimpleTrackHelper : TrackHelper() {


    private val accountServiceProxy: AccountDelegate =
        MainApplication.getInstance().getService<AccountDelegate?>(ServiceKeys.accountKey) as AccountDelegate

    override val appName = APP_NAME_DEFAULT

    val NAME_SHARED_PREFERENCES_DES = "SimpleTrackHelper"

    val KEY_SEQ_ID = "KeySeqId"

    private val rwLock = ReentrantReadWriteLock()

    /**
     * The value is loaded lazily: a get on a null field reads the stored value (0 if none) and
     * caches it. Each set writes through to SharedPreferences with apply and updates the cache. A
     * null set is stored as 0.
     */
    var seqId: Long? = null
        get() {
            rwLock.readLock().lock()
            var ret = field
            if (null == ret) {
                ret = MainApplication.getInstance().getSharedPreferences(NAME_SHARED_PREFERENCES_DES, Context.MODE_PRIVATE).getLong(KEY_SEQ_ID, 0)
            }
            field = ret
            rwLock.readLock().unlock()
            return field
        }
        set(value) {
            rwLock.writeLock().lock()
            MainApplication.getInstance().getSharedPreferences(NAME_SHARED_PREFERENCES_DES, Context.MODE_PRIVATE).edit().putLong(KEY_SEQ_ID, value ?: 0).apply()
            field = value
            rwLock.writeLock().unlock()
        }


    override fun innerRecord(trackParams: TrackParams) {
        Single.fromCallable<Unit> {
            // Overrides whatever app name the caller set on the parameters.
            trackParams.appName = APP_NAME_DEFAULT
            // Holding the monitor on rwLock makes the read-then-increment atomic among innerRecord
            // calls. The read and write locks inside the accessors each cover only one of the two
            // steps. Example: a stored 5 gives this track 5 and stores 6, and a fresh install
            // starts at 0.
            val seqId = synchronized(rwLock) {
                val current = this.seqId ?: 0
                this.seqId = current + 1
                current
            }
            val track = UserTrack(trackParams, seqId)
            UserTrackManager.instance.push(track)
        }
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer {}, Consumer { it.printStackTrace() })
    }

    override val corpId: Long
        get() {
        val accountInterface = TaskMessageManager.account
        // Returns -1 when there is no account, no current account or no user info.
        return accountInterface?.currentAccount?.userInfo?.enterpriseId ?: -1L
    }

    override val liveId: Long
        get() = AppConstants.DURATION_14

    companion object {

        const val APP_NAME_DEFAULT = "co-event"

        const val EXTRA_STRING_FROM_PAGE = "extra_string_from_page"

        /**
         * The instance is created on the first getInstance call.
         */
        private val instanceLazy: SimpleTrackHelper by lazy { SimpleTrackHelper() }

        @JvmStatic
        fun getInstance(): SimpleTrackHelper = instanceLazy

        /**
         * Writes the value into a new Bundle, then merges it into the intent's extras, replacing
         * any earlier value under the same key.
         */
        fun setFromPageToIntent(fromPage: String, intentToSet: Intent) {
            val bundle = Bundle()
            setFromPageToBundle(fromPage, bundle)
            intentToSet.putExtras(bundle)
        }

        /**
         * 从 Fragment 中获取 fromPage
         */
        fun getFromPageFromFragment(fragment: Fragment): String? {
            // Returns null when the fragment has no arguments or the key is absent.
            return fragment.arguments?.let { getFromPageFromBundle(it) }
        }

        /**
         * 从 Activity 中获取 fromPage
         */
        fun getFromPageFromActivity(activity: Activity): String? {
            return activity.intent?.let { getFromPageFromIntent(it) }
        }

        /**
         * 从 Intent 中获取 fromPage
         */
        fun getFromPageFromIntent(intent: Intent): String? {
            return intent.extras?.let { getFromPageFromBundle(it) }
        }

        /**
         * 写入 fromPage 到 Bundle 中
         */
        fun setFromPageToBundle(fromPage: String, bundleToSet: Bundle) {
            bundleToSet.putString(EXTRA_STRING_FROM_PAGE, fromPage)
        }

        /**
         * 从 Bundle 中获取 fromPage
         */
        fun getFromPageFromBundle(bundle: Bundle): String? {
            // Returns null when nothing was stored under the key.
            return bundle.getString(EXTRA_STRING_FROM_PAGE)
        }
    }
}
