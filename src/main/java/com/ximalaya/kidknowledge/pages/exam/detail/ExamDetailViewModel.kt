/*
 * Adds an exam id and a status string, whose null value the detail screen reads as success.
 */
package com.ximalaya.kidknowledge.pages.exam.detail

import androidx.lifecycle.MutableLiveData
import com.ximalaya.kidknowledge.pages.exam.ExamViewModelBase

class ExamDetailViewModel : ExamViewModelBase() {

    var examId = MutableLiveData<Long>()
    var status = MutableLiveData<String>()

}
