package com.ximalaya.kidknowledge.pages.audioplay.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ximalaya.kidknowledge.pages.DocumentWebViewFragment

class DocumentWebviewViewModel : ViewModel(), DocumentWebViewFragment.WebViewContentProvider {
    val contentData: MutableLiveData<String> = MutableLiveData()

    /**
     * Exposes contentData through the read-only LiveData type that WebViewContentProvider requires, so new
     * text can only be set through contentData.
     */
    override fun getContentLiveData(): LiveData<String> = contentData
}
