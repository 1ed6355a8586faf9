package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

interface BackPressHandler {
    fun hideLoadingIndicator(): Boolean
}
