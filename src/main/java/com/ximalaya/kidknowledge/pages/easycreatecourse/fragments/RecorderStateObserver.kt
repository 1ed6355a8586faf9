/*
 * A LiveData observer of a nullable Boolean. Each change goes to handleRecorderState, which reads
 * the binder's recorder state at that moment and compares it with Recording.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import androidx.lifecycle.Observer
import com.ximalaya.kidknowledge.service.recorder.CreateCourseRecorderService

private class RecorderStateObserver(private val binder: CreateCourseRecorderService.Binder) :
    Observer<Boolean> {
    override fun onChanged(isRestoringRecording: Boolean?) {
        handleRecorderState(isRestoringRecording)
    }

    private fun handleRecorderState(isRestoringRecording: Boolean?) {
        val recorderState = binder.recorderState.value
        if (recorderState != CreateCourseRecorderService.RecorderState.Recording) {
        }
    }
}
