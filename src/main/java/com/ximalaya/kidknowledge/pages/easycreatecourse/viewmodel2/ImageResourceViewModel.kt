/*
 * Loads an image resource with Glide and reports the outcome through three LiveData flags and two
 * callbacks. load sets the flags at once with setValue, then Glide's listener posts the final
 * values and calls onLoadSuccess or onLoadFailed.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel2

import android.graphics.drawable.Drawable
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.bean.easycreatecourse.ImageResource

/**
 * 图片ViewModel，持有加载状态等信息
 */
class ImageResourceViewModel(val imageResource: ImageResource) : ResourceViewModel(imageResource) {

    val loading = MutableLiveData<Boolean>()       // 加载中
    val loaded = MutableLiveData<Boolean>()
    val failed = MutableLiveData<Boolean>()

    fun load(onLoadSuccess: () -> Unit, onLoadFailed: () -> Unit) {
        // Skips a second load while one is still running.
        if (loading.value == true) return

        // setValue must run on the main thread, so load has to be called from it.
        failed.setValue(false)
        loading.setValue(true)
        loaded.setValue(false)

        // Uses the application context, so the request is not tied to an activity's lifecycle.
        Glide.with(MainApplication.getInstance())
            .load(imageResource.uri)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                ): Boolean {
                    // postValue may be called from any thread; observers get the values later on
                    // the main thread.
                    loading.postValue(false)
                    loaded.postValue(false)
                    failed.postValue(true)
                    onLoadFailed.invoke()
                    // Returning true tells Glide the event was handled, so no target is notified.
                    return true
                }

                override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                ): Boolean {
                    // failed is not set here because it was already set to false at the start of
                    // load.
                    loading.postValue(false)
                    loaded.postValue(true)
                    onLoadSuccess.invoke()
                    return true
                }
            }).submit()
    }
}
