package com.ximalaya.kidknowledge.pages.exam.result

import androidx.lifecycle.MutableLiveData
import com.ximalaya.kidknowledge.pages.exam.ExamViewModelBase

class ExamResultViewModel : ExamViewModelBase() {
    /**
     * Every assignment, even of an equal id, triggers an exam load in ExamResultActivity.
     */
    var resultId: MutableLiveData<Long> = MutableLiveData()

    /**
     * The score is shown at once unless the server answered the submission with a result text of its own.
     */
    fun needShowResultPageDirectly(): Boolean = examLiveData.value?.submitResult == null

}
