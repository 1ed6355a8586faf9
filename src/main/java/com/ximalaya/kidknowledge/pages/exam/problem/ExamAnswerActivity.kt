/*
 * Shows the answers of an exam the user already took, identified by a positive id from the
 * launching intent. onCreate stores the id and calls submitExam, which requests the exam on an io
 * thread, handles the result on the main thread and is bound to this activity's lifecycle. Success
 * fills the indicator text, the answer card popup and the exam live data. Failure clears the live
 * data, then either closes the page with a network toast or offers a retry dialog.
 */
package com.ximalaya.kidknowledge.pages.exam.problem

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.exam.Exam
import com.ximalaya.kidknowledge.bean.exam.answer.Answer
import com.ximalaya.kidknowledge.utils.NetworkToastHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Description:查看已经考过的考试的答案的页面
 */
class ExamAnswerActivity: ExamBaseActivity() {

    companion object {
        const val EXTRA_LONG_USER_EXAM_ID = "extra_long_user_exam_id"
    }

    private var userExamId: Long? = null

    override fun createAdapter(): ProblemAdapter {
        // The checked state comes from the stored user answers, not from taps.
        return ChooseAnswerChecker()
    }

    override fun styleFinishButton(button: Button) {
        // The finish button is disabled and buttonRight loses its click listener, so no submission
        // can start from this answer view.
        button.isEnabled = false
        button.text = "下一题"
        val buttonRight = findViewById<AppCompatButton>(R.id.buttonRight)
        buttonRight.setOnClickListener(null)
    }

    override fun bindAnswerItem(holder: RecyclerView.ViewHolder, data: Answer.Item, position: Int) {
        // 不更改"选中"状态
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCurrentPosition(2)

        var examId = intent.getLongExtra(EXTRA_LONG_USER_EXAM_ID, -1)
        // getLongExtra returns -1 when the extra is absent. Zero and negative ids also become
        // null, so submitExam shows examIdIsNullDialog instead of requesting.
        userExamId = if (examId > 0) examId else null

        submitExam()
    }

    private fun submitExam() {
        if (userExamId == null) {
            examIdIsNullDialog.show()
            return
        }

        // Both callbacks dismiss loadingDialog before any other UI change, toast or dialog.
        loadingDialog.show()
        Exam
                .requestExamAnswer(userExamId!!, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(AndroidLifecycle.createLifecycleProvider(this).bindToLifecycle<Exam>())
                .subscribe(Consumer {
                    val textViewIndicator = findViewById<AppCompatTextView>(R.id.textViewIndicator)
                    textViewIndicator.text = it.name

                    getAnswerCardPopup()?.updateProblems(it.problems)

                    loadingDialog.dismiss()
                    // Assigned after the indicator and popup updates, on the main thread because
                    // of observeOn.
                    getExamLiveData().value = it
                }, Consumer {
                    loadingDialog.dismiss()
                    it.printStackTrace()
                    getExamLiveData().postValue(null)
                    // Any throwable whose class name contains java.net, such as
                    // java.net.UnknownHostException, counts as a network error; every other error
                    // leads to the retry dialog.
                    val name = it::class.java.name
                    if (name.contains("java.net")) {
                        NetworkToastHelper.showNetworkErrorToast(this)
                        finish()
                    } else {
                        showRetryDialog()
                    }
                })
    }

    /**
     * 显示错误的重试的dialog
     */
    private fun showRetryDialog() {
        // Not cancelable, so the user must pick retry or exit.
        AlertDialog.Builder(this)
                .setTitle("网络异常")
                .setMessage("无法获取考试数据，请重试")
                .setCancelable(false)
                .setPositiveButton("重试") { dialog, _ ->
                    dialog.dismiss()
                    // Retry reruns the whole request, including showing the loading dialog again.
                    submitExam()
                }
                .setNegativeButton("退出") { dialog, _ ->
                    dialog.dismiss()
                    finish()
                }
                .create()
                .show()
    }
}
