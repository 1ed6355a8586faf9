package com.ximalaya.kidknowledge.pages.audioplay.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.m
import com.ximalaya.kidknowledge.pages.DocumentWebViewFragment

class DocumentWebviewViewModel : ViewModel(), DocumentWebViewFragment.DocumentSource {
    val contentData: m<String> = m()

    /**
     * Exposes contentData through the read-only LiveData type that DocumentSource requires, so new
     * text can only be set through contentData.
     */
    override val content: LiveData<String>
        get() = contentData
}
