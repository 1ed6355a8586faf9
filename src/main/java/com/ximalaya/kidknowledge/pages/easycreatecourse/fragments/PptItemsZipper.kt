/*
 * An RxJava BiFunction that pairs a PPT with a resource list, for combining two streams with
 * operators such as zip. Both values stay unchanged.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import com.ximalaya.kidknowledge.bean.easycreatecourse.PPT
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel2.ResourceViewModel
import io.reactivex.functions.BiFunction

private object PptItemsZipper : BiFunction<PPT, List<ResourceViewModel>, Pair<PPT, List<ResourceViewModel>>> {
    override fun apply(t1: PPT, t2: List<ResourceViewModel>): Pair<PPT, List<ResourceViewModel>> {
        return t1 to t2
    }
}
