/*
 * Shows a full-screen image preview. onCreate reads the start index and URL array from the intent,
 * builds the preview fragment from them and places it in the container. A click on the fragment
 * closes the activity. readIntentExtras must run before the fragment is built, because until then
 * the fields hold their defaults.
 */
package com.ximalaya.ting.android.kidknowledge.imagepicker.preview

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.ximalaya.ting.android.kidknowledge.common.utils.R

class ImagePreviewActivity : AppCompatActivity() {

    companion object {
        // 图片下标
        const val EXTRA_CURRENT_INDEX = "IntentExtKeyIntCurrentIndex"
        // 图片链接
        const val EXTRA_IMAGE_URLS = "IntentExtKeyStrArrImageUrls"
    }

    private var currentIndex: Int = 0
    private val imageUrlList = ArrayList<String>()
    private lateinit var fragment: PreviewImageFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_preview)
        readIntentExtras()
        fragment = PreviewImageFragment.newInstance(currentIndex, imageUrlList)
        fragment.setCustomClickListener(View.OnClickListener {
            // 点击后关闭预览页
            finish()
        })
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.frameLayoutImagePreviewFragmentContainer, fragment)
            commit()
        }
    }

    private fun readIntentExtras() {
        currentIndex = intent.getIntExtra(EXTRA_CURRENT_INDEX, 0)
        val stringArr = intent.getStringArrayExtra(EXTRA_IMAGE_URLS)
        // A missing URL array leaves the list empty instead of failing. The index defaults to 0
        // and is not checked against the list size.
        imageUrlList.addAll(stringArr ?: emptyArray())
    }
}
