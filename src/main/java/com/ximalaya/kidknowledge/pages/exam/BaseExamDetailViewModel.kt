/*
 * Holds the LiveData that exam and homework detail screens share, and turns an Exam's time fields
 * into a display label. The server's own label is used when one is present. Otherwise the label is
 * built from the begin and end timestamps, compared with the current clock and formatted as
 * yyyy/MM/dd.
 */
package com.ximalaya.kidknowledge.pages.exam

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ximalaya.kidknowledge.bean.exam.Exam

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

abstract class BaseExamDetailViewModel : ViewModel() {

    /**
     * 考试或者作业信息
     */
    var exam = MutableLiveData<Exam>()

    /**
     * 用户对考试的状态
     */
    var status = MutableLiveData<ExamState>()

    /**
     * 是否未提交
     */
    fun isNotSubmitted(): Boolean {
        // A null exam also counts as not submitted, because null != 5 is true; only a
        // userExamStatus of exactly 5 gives false.
        return exam.value?.userExamStatus != 5
    }

    companion object {

        fun describeExamTime(exam: Exam): String {
            val labelFromServer = exam.examTimeLeftDescription
            if (labelFromServer != null) {
                return labelFromServer
            }

            val startMS = exam.beginTimeStamp
            val startDate = if (startMS == null) null else Date(startMS)
            val endMS = exam.endTimeStamp
            val endDate = if (endMS == null) null else Date(endMS)
            val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.CHINA)

            if (startDate != null && endDate != null) {
                val nowMS = System.currentTimeMillis()

                val label: String
                // If the exam has not started yet, the label shows the full date range.
                if (startMS!! > nowMS) {
                    label = "${dateFormat.format(startDate)} 至 ${dateFormat.format(endDate)}"
                } else if (nowMS > endMS!!) {
                    label = "${dateFormat.format(endDate)}过期"
                } else {
                    // Remaining time is rounded up to whole days, so 1 ms to 24 h left gives 1 and
                    // 25 h gives 2. Anything over 30 days falls back to showing the end date.
                    val leftDays = Math.ceil((endMS!! - nowMS) / 86400000.0).toInt()
                    if (leftDays > 30) {
                        label = dateFormat.format(endDate) + "截止"
                    } else if (leftDays == 1) {
                        label = "今天截止"
                    } else {
                        label = "${leftDays}天后截止"
                    }
                }
                return label

            } else {
                // When either timestamp is missing, the clock is ignored and the missing side is
                // shown as 未知.
                val startLabel = if (startDate == null) "未知" else dateFormat.format(startDate)
                val endLabel = if (endDate == null) "未知" else dateFormat.format(endDate)
                return "$startLabel 至 $endLabel"
            }
        }

    }
}
