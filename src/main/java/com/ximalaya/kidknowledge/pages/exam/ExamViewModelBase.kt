/*
 * Holds the loaded exam and the current screen state as LiveData shared with
 * BaseExamDetailActivity. Also formats an exam's availability window as a short Chinese label.
 */
package com.ximalaya.kidknowledge.pages.exam

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ximalaya.kidknowledge.bean.exam.Exam
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.ceil

abstract class ExamViewModelBase : ViewModel() {

    /**
     * 页面所使用的详情json对象
     */
    var examLiveData = MutableLiveData<Exam>()

    var stateLiveData = MutableLiveData<ExamState>()

    /**
     * Returns true when no exam or no status is known. Only a userExamStatus of 5 makes it false.
     */
    fun isExamActive(): Boolean {
        val status = examLiveData.value?.userExamStatus
        return status == null || status != 5;
    }

    companion object AvailableTimeFormatter {
        /**
         * A non-null examTimeLeftDescription is returned unchanged. Otherwise the label is built
         * from the two timestamps and the current clock.
         */
        fun formatExamTime(exam: Exam): String {
            var beginTime = exam.examTimeLeftDescription
            if (beginTime != null) return beginTime

            var beginTimeStamp = exam.beginTimeStamp
            var endTimeStamp = exam.endTimeStamp

            // A new formatter per call keeps SimpleDateFormat, which is not thread-safe, unshared
            // between callers. Dates are formatted in the device's default time zone.
            var format = SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
            if (beginTimeStamp != null
                    && endTimeStamp != null
            ) {
                val currentTime = System.currentTimeMillis();
                //还没开始
                if (beginTimeStamp > currentTime) {
                    beginTime = format.format(Date(beginTimeStamp)) + " 至 " + format.format(Date(endTimeStamp))
                } else {
                    //已经过期
                    if (currentTime > endTimeStamp) {
                        beginTime = format.format(Date(endTimeStamp)) + "过期"
                    } else {
                        //进行中
                        //向上取整到天数
                        val diff = ceil((endTimeStamp - currentTime) / (1000 * 60 * 60 * 24.0)).toInt();
                        // With more than 30 days left, the end date is shown instead of a day
                        // count.
                        if (diff > 30) {
                            beginTime = format.format(Date(endTimeStamp)) + "截止"
                        } else if (diff == 1) {
                            beginTime = "今天截止";
                        } else {
                            beginTime = "${diff}天后截止"
                        }
                    }
                }
            } else {
                // Reached when either timestamp is missing, and each missing side prints as 未知.
                var startString = beginTimeStamp?.let { format.format(Date(it)) } ?: "未知"
                var endString = endTimeStamp?.let { format.format(Date(it)) } ?: "未知"
                beginTime = startString + " 至 " + endString
            }
            return beginTime
        }
    }
}
