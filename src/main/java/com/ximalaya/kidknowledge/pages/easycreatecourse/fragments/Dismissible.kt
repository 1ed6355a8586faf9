package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

interface Dismissible {
    fun canDismiss(): Boolean
}
