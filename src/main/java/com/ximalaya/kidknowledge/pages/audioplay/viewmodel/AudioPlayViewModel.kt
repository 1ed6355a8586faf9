/*
 * Holds one title string in LiveData and exposes it twice: read-only as web-view content, and
 * mutable so callers can set or post new titles.
 */
package com.ximalaya.kidknowledge.pages.audioplay.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ximalaya.kidknowledge.pages.DocumentWebViewFragment

class AudioPlayViewModel : ViewModel(), DocumentWebViewFragment.WebViewContentProvider {
    private val titleLiveData = MutableLiveData<String>()

    override fun getContentLiveData(): LiveData<String> = titleLiveData

    fun getTitleData(): MutableLiveData<String> = titleLiveData
}
