/*
 * Shared RxJava Action whose run does nothing, for callbacks needing no work.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import io.reactivex.functions.Action

internal object EmptyAction : Action {
    override fun run() {
        //do nothing
    }

}
