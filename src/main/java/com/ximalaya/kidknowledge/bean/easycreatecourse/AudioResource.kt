/*
 * Holds an audio item's playback state and fetches a protected play URL for it. requestPlayUrl
 * builds a parameter map (id, type, uid, timestamp, device), registers a player net-param provider
 * on CommonRequest if none is set, and asks ProtectUrlUtil for the URL asynchronously. A parsed
 * result is stored in uri and passed to onSuccess; a null URL or a request failure reaches onError
 * instead. A busy flag drops overlapping requests until one of the callbacks clears it.
 */
package com.ximalaya.kidknowledge.bean.easycreatecourse

import android.net.Uri
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.utils.PlayerNetParamProviderImpl
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.LogUtils
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack
import com.ximalaya.ting.android.opensdk.util.ProtectUrlUtil

class AudioResource(id: Long) : Resource(id) {
    companion object {
        val TAG = AudioResource::class.java.name

        /**
         * Created lazily, only when CommonRequest has no provider registered at request time.
         */
        val playerNetParamProvider by lazy {
            PlayerNetParamProviderImpl()
        }
    }

    var uri: Uri? = null
    var isListened: Boolean? = null
    var durationMSec: Long? = null

    /**
     * True while a protected-URL request is pending; both callbacks reset it.
     */
    private var isRequestingProtectUrl: Boolean = false

    var startAt: Long? = null
    var endAt: Long? = null

    /**
     * Sets both bounds in one call and stores them as given.
     */
    fun setReactRange(startAt: Long, endAt: Long) {
        this.startAt = startAt
        this.endAt = endAt
    }

    fun requestPlayUrl(onSuccess: ((uri: Uri) -> Unit)? = null, onError: ((message: String?) -> Unit)? = null) {
        // When itemId is null, the call returns without invoking either callback.
        itemId?.let { id ->
            if (isRequestingProtectUrl) {
                return
            }
            isRequestingProtectUrl = true

            val params: MutableMap<String, String> =
                LinkedHashMap()
            params["id"] = id.toString()
            params["type"] = 4.toString()
            var playerNetParamProvider =
                CommonRequest.getPlayerNetParamProvider()
            if (playerNetParamProvider == null) {
                // No provider registered yet: register the shared one and use it
                playerNetParamProvider = AudioResource.playerNetParamProvider
                CommonRequest.setPlayerNetParamProvider(playerNetParamProvider)
            }
            val tingPhoneNetParam = playerNetParamProvider.tingPhoneNetParam
            // A null tingPhoneNetParam makes the safe call yield null, and toString then sends the
            // text "null".
            params["uid"] = (tingPhoneNetParam?.uid).toString()
            params["ts"] = System.currentTimeMillis().toString()
            params["device"] = "android"

            ProtectUrlUtil.getProtectUrl(MainApplication.getInstance(), params, object : IDataCallBack<String?> {
                override fun onSuccess(obj: String?) {
                    isRequestingProtectUrl = false
                    // The parsed URI is kept in uri, so callers can read it later without another
                    // request.
                    uri = if (obj == null) null else Uri.parse(obj)
                    if (uri != null) {
                        onSuccess?.invoke(uri!!)
                        return
                    }

                    // Reached on a null URL.
                    onError?.invoke("Uri为空")
                }

                override fun onError(code: Int, message: String?) {
                    isRequestingProtectUrl = false
                    // The caller's callback runs before the failure is logged.
                    onError?.invoke(message)
                    LogUtils.error(
                        TAG,
                        "request weile audio item play protect url fail , " + "with message:   " +
                                (message ?: "message is null")
                    )
                }
            })
        }
    }
}
