/*
 * Resets a text resource's upload state to Empty when its submit chain is subscribed, so the view
 * shows it as starting.
 */
package com.ximalaya.kidknowledge.service.weike.upload

import android.os.Handler
import android.os.Looper
import com.ximalaya.kidknowledge.bean.easycreatecourse.TextResource
import com.ximalaya.kidknowledge.pages.easycreatecourse.adapter.base.CourseContentAdapter
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class TextUploadStartConsumer(private val resource: TextResource) : Consumer<Disposable> {
    override fun accept(t: Disposable) {
        onStart(t)
    }

    private fun onStart(disposable: Disposable) {
        // Posted to the main looper because subscription happens on the subscribing thread, the
        // upload thread when started from handleMessage.
        Handler(Looper.getMainLooper()).post {
            resource.uploadState = CourseContentAdapter.Result.Empty
        }
    }
}
