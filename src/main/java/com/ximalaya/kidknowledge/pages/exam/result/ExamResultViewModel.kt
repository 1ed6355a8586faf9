package com.ximalaya.kidknowledge.pages.exam.result

import androidx.lifecycle.MutableLiveData
import com.ximalaya.kidknowledge.pages.exam.ExamViewModelBase

class ExamResultViewModel : ExamViewModelBase() {
    /**
     * Every assignment, even of an equal id, triggers an exam load in ExamResultActivity.
     */
    var resultId: MutableLiveData<Long> = MutableLiveData()

}
