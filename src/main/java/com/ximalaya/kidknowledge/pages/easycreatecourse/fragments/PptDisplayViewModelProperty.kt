/*
 * Hand-written Kotlin property reference to PPTDisplayFragment.pptDisplayViewModel, bound to the
 * fragment instance passed as receiver; get and set read and write that property directly, while
 * name, owner and signature describe it for reflection.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel.PPTDisplayViewModel

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class PptDisplayViewModelProperty(fragment: PPTDisplayFragment) : MutablePropertyReference0(fragment) {

    override fun get(): Any? {
        return (receiver as PPTDisplayFragment).pptDisplayViewModel
    }

    /**
     * The value must be a non-null PPTDisplayViewModel; anything else fails the cast.
     */
    override fun set(value: Any?) {
        (receiver as PPTDisplayFragment).pptDisplayViewModel = value as PPTDisplayViewModel
    }

    override val name: String
        get() = "pptDisplayViewModel"

    override fun getOwner(): KDeclarationContainer = PPTDisplayFragment::class

    override fun getSignature(): String =
        "getPptDisplayViewModel()Lcom/ximalaya/kidknowledge/pages/easycreatecourse/viewmodel/PPTDisplayViewModel;"
}
