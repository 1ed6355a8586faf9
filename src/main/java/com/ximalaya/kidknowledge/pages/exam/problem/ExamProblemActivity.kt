/*
 * Runs a timed exam: it reads an exam id from the intent, loads the exam on an IO thread and
 * writes the result into the exam LiveData. onExamChanged turns the exam's remaining seconds into
 * a CountDownTimer, or submits at once when the time is already negative. Submission goes through
 * submitExam, which is reached from the finish button, the back dialog, timer expiry or negative
 * time, and which may open ExamResultActivity. The fields timeUp, countDownTimer and
 * examDisposable carry state between these paths, and onDestroy cancels the timer and disposes the
 * load.
 */
package com.ximalaya.kidknowledge.pages.exam.problem

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.bean.exam.Exam
import com.ximalaya.kidknowledge.bean.exam.answer.Answer
import com.ximalaya.kidknowledge.bean.exam.answer.choose.ChooseProblemAnswer
import com.ximalaya.kidknowledge.bean.exam.answer.subjective.SubjectiveAnswer
import com.ximalaya.kidknowledge.network.error.ServerErrorWrapperException
import com.ximalaya.kidknowledge.pages.exam.result.ExamResultActivity
import com.ximalaya.kidknowledge.utils.NetworkToastHelper
import com.ximalaya.kidknowledge.utils.PlaybackHelper
import com.ximalaya.kidknowledge.widgets.ToastUtils
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.LogUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_exam_problem.*
import java.io.Serializable
import java.net.ConnectException

class ExamProblemActivity: ExamBaseActivity() {

    /**
     * Tick period in milliseconds for the countdown, so the display is refreshed twice per second.
     */
    val tickInterval = 500L

    /**
     * Set only when the countdown finishes; showSubmitFailedDialog reads it to drop the retry
     * option after time is up.
     */
    private var timeUp = false

    /**
     * Replaced on each onExamChanged after the old one is cancelled, and cancelled again in
     * onDestroy so onFinish cannot submit after the page is gone.
     */
    var countDownTimer: CountDownTimer? = null

    private var submitting = false

    /**
     * Holds the load subscription so onDestroy can dispose it; a retry from the error dialog
     * overwrites it.
     */
    private var examDisposable: Disposable? = null

    /**正在提交dialog*/
    private val submitingDialog by lazy {
        // Not cancelable, so the user cannot close it while a submit is running; it is built
        // lazily, on first show or by the isShowing check in onDestroy.
        AlertDialog.Builder(this)
            .setTitle("试卷提交中，请稍候")
            .setView(ProgressBar(this))
            .setCancelable(false)
            .create()
    }


    override fun createAdapter(): ProblemAdapter {
        return ChooseAnswerAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (PlaybackHelper.isPlaying2()) {
            PlaybackHelper.pause3(this)
        }
        setCurrentPosition(1)
        // A missing extra gives -1, and any value of 0 or below is stored as a null id, so a later
        // load error shows examIdIsNullDialog instead of a retry; requestExam still gets the raw
        // value.
        val longExamId = intent.getLongExtra(EXTRA_LONG_EXAM_ID, -1)
        setExamId(if (longExamId > 0) longExamId else null)
        //初始化题目序号
        getPositionLiveData().value = intent.getIntExtra(EXTRA_CURRENT_PROBLEM_INDEX, 0)
        //请求题目
        requestExam(longExamId)
        val typeFace = Typeface.createFromAsset(assets, "fontboud.otf")
        textViewTimeLeft.typeface = typeFace
    }

    private fun requestExam(longExamId: Long) {
        loadingDialog.show()
        // The work runs on the IO scheduler and results come back on the main thread, so both
        // callbacks can touch views.
        examDisposable = Exam.requestExamWhileStart(longExamId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // On success the title and answer card are filled and the loading dialog is
                    // closed before the exam is published to the LiveData.
                    textViewIndicator.text = it.name
                    getAnswerCardPopup()?.updateProblems(it.problems)
                    loadingDialog.dismiss()
                    getExamLiveData().value = it
                }, {
                    // On error, server code -2008 shows the server message (or a fallback text)
                    // and closes the page; otherwise the exam LiveData is cleared, a
                    // ConnectException shows a network toast and closes the page, and any other
                    // error offers a retry.
                    loadingDialog.dismiss()
                    it.printStackTrace()
                    if (it is ServerErrorWrapperException) {
                        if (it.serverRetCode == -2008) {
                            ToastUtils.messageToast(this, it.serverExceptionMessage?.toString() ?: "考试数据加载失败", 0)
                            finish()
                            return@subscribe
                        }
                    }
                    getExamLiveData().value = null
                    if (it is ConnectException) {
                        NetworkToastHelper.showNetworkErrorToast(this)
                        finish()
                        return@subscribe
                    }
                    showLoadErrorDialog()
                })
    }

    private fun navigateToResult() {
        //做完题后，跳转到答题结果页
        val intent = Intent(this, ExamResultActivity::class.java)
        // Passes the loaded exam's userExamId, or null when no exam is loaded; finishing
        // afterwards means back from the result page does not return here.
        intent.putExtra("extra_long_user_exam_id", getExamLiveData().value?.userExamId as Serializable?)
        startActivity(intent)
        finish()
    }

    override fun onExamChanged(exam: Exam?) {
        // The old timer is cancelled first so it cannot keep ticking or auto-submit against the
        // new exam value.
        countDownTimer?.cancel()
        super.onExamChanged(exam)
        // A null exam or a null examTimeLeftSec leaves the time view as it is.
        exam?.examTimeLeftSec?.let { leftSec ->

            val remainText = when {
                // Exactly -1 only hides the time view; other negative values auto-submit below.
                leftSec == -1L -> {
                    textViewTimeLeft.visibility = View.INVISIBLE
                    ""
                }

                //还有剩余时间
                leftSec > 0 -> {
                    //显示剩余时间控件
                    textViewTimeLeft.visibility = View.VISIBLE

                    // Example: leftSec 90 gives a 90000 ms timer; a tick at 89500 ms stores 89
                    // back into the exam, so a later onExamChanged restarts from the time left,
                    // and shows "00:01:29".
                    countDownTimer = object : CountDownTimer(leftSec * 1000, tickInterval) {

                        override fun onTick(millisUntilFinished: Long) {
                            exam.examTimeLeftSec = millisUntilFinished / 1000
                            textViewTimeLeft.text = formatTime(millisUntilFinished)
                        }

                        override fun onFinish() {
                            // timeUp is set before submitting so a failed submit offers no retry;
                            // submitExam(false) does not navigate, and the confirm button here
                            // opens the result page without waiting for the submit response.
                            timeUp = true
                            submitExam(false)
                            if (!isFinishing) {
                                AlertDialog.Builder(this@ExamProblemActivity)
                                        .setTitle("考试时间到")
                                        .setMessage("考试时间到，系统已自动交卷")
                                        .setCancelable(false)
                                        .setPositiveButton("确认") { _: DialogInterface, _: Int ->
                                            navigateToResult()
                                        }
                                        .show()
                            }
                        }
                    }.start()

                    //倒计时从准备的文案开始
                    "--:--"
                }

                //剩余时间小于0，自动交卷
                leftSec < 0 -> {
                    // Time already below zero submits with navigation on success and never starts
                    // a timer.
                    submitExam(true)
                    textViewTimeLeft.visibility = View.INVISIBLE
                    ""
                }

                else -> {
                    // Zero seconds lands here: the view is hidden and nothing is submitted.
                    textViewTimeLeft.visibility = View.INVISIBLE
                    ""
                }
            }
            // For a running timer "--:--" stays until the first onTick writes the formatted time.
            textViewTimeLeft.text = remainText
        }
    }

    override fun onBackClick() {
        onBackPressed()
    }

    /**
     * Back never leaves directly: the positive button only closes the dialog, and the negative one
     * submits and opens the result page on success.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("中途退出考试，系统将自动交卷")
                .setPositiveButton("取消", CancelClickListener)
                .setNegativeButton("交卷并退出") { di, _ ->
                    di.cancel()
                    submitExam(true)
                }.create().show()
    }

    /**
     * Example: 3723500 ms gives 1 hour, 2 minutes, 3 seconds, shown as "01:02:03"; hours have no
     * upper limit, so 100 hours or more prints three digits.
     */
    private fun formatTime(millis: Long): String {
        val hourLeft = millis / (1000 * 60 * 60)
        val minuteLeft = millis % (1000 * 60 * 60) / (1000 * 60)
        val secondLeft = millis % (1000 * 60) / 1000
        return String.format("%02d:%02d:%02d", hourLeft, minuteLeft, secondLeft)
    }

    /**
     * Retry reuses the stored id; without one, the base class's examIdIsNullDialog is shown.
     */
    private fun showLoadErrorDialog() {
        val longExamId = getExamId()
        if (longExamId != null) {
            AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle("错误")
                    .setMessage("考试数据加载失败，是否重试")
                    .setPositiveButton("重试") { di, _ ->
                        di.dismiss()
                        requestExam(longExamId)
                    }
                    .setNegativeButton("退出") { di, _ ->
                        di.dismiss()
                        finish()
                    }
                    .create().show()
        } else {
            examIdIsNullDialog.show()
        }
    }

    /**
     * Toggles the tapped position in the current answer card problem's ChooseProblemAnswer and
     * redraws the whole card; nothing happens while the position LiveData is null, and other
     * answer types are only logged.
     */
    override fun bindAnswerItem(holder: RecyclerView.ViewHolder, data: Answer.Item, position: Int) {
        //判断position是否有效
        if (getPositionLiveData().value != null) {
            val answer = getAnswerCardAdapter()?.problem?.answer
            if (answer is ChooseProblemAnswer) {
                val chooseAnswer = getAnswerCardAdapter()?.problem?.answer as ChooseProblemAnswer
                if (chooseAnswer.contains(position)) {
                    chooseAnswer.cancelItem(position)
                } else {
                    chooseAnswer.selectItem(position)
                }
                getAnswerCardAdapter()?.notifyDataSetChanged()
            } else {
                LogUtils.error(ExamProblemActivity::class.java.simpleName, "当前不支持，除选择题以外的题目")
            }
        }
    }

    /**
     * The timer is cancelled so onFinish cannot fire after destroy; the submit dialog is dismissed
     * if showing.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
        examDisposable?.dispose()
        if (submitingDialog.isShowing) {
            submitingDialog.dismiss()
        }
    }

    /**展示Toast*/
    private fun showToast(text: String): Toast {
        return Toast.makeText(this, text, Toast.LENGTH_SHORT).also {
            it.show()
        }
    }

    /**交卷*/
    private fun submitExam(finishAfterSubmitSuccess: Boolean) {
        // With no loaded exam nothing is sent and no dialog appears.
        getExamLiveData().value?.let { exam ->
            submitting = true

            if (!isFinishing) {
                submitingDialog.show()
            }

            exam.submit(0)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ json ->
                        submitting = false
                        submitingDialog.dismiss()
                        // "ret" -1003 opens the result page whatever the flag says; 0 shows a
                        // success toast and navigates only when finishAfterSubmitSuccess is true;
                        // any other code shows the failure dialog.
                        val retCode = json["ret"].asInt
                        when (retCode) {
                            -1003 -> {
                                navigateToResult()
                                return@subscribe
                            }

                            0 -> {
                                Toast.makeText(this, "交卷成功", Toast.LENGTH_SHORT).show()
                            }

                            else -> {
                                showSubmitFailedDialog()
                                return@subscribe
                            }
                        }

                        if (finishAfterSubmitSuccess) {
                            navigateToResult()
                        }
                    }, {
                        submitting = false
                        submitingDialog.dismiss()
                        it.printStackTrace()
                        val className = it::class.java.name
                        // Network errors are found by class name, so
                        // java.net.SocketTimeoutException gives only a toast and leaves the exam
                        // open, while other errors show the failure dialog.
                        if (className.contains("java.net")) {
                            //网络异常
                            NetworkToastHelper.showNetworkErrorToast(this)
                        } else {
                            showSubmitFailedDialog()
                        }
                    })
        }
    }

    /**展示提交失败的弹窗*/
    private fun showSubmitFailedDialog() {
        // No dialog is built once the page is finishing.
        if (isFinishing) return
        val dialog: AlertDialog
        // After time is up the only choice is to leave; otherwise the user can return to the exam
        // or leave without submitting.
        if (timeUp) {
            //考试时间到后，交卷失败
            dialog = AlertDialog.Builder(this)
                    .setTitle("自动交卷失败，本次考试结束")
                    .setMessage("点击确定退出考试")
                    .setPositiveButton("确定") { dialog: DialogInterface, _: Int ->
                        dialog.cancel()
                        finish()
                    }
                    .setCancelable(false)
                    .create()
        } else {
            //交卷失败，可返回重试
            dialog = AlertDialog.Builder(this)
                    .setTitle("试卷提交失败")
                    .setMessage("试卷提交失败，您可以返回重试或不提交退出考试")
                    .setPositiveButton("返回考试", ReturnToExamClickListener)
                    .setNegativeButton("退出考试") { di, _ ->
                        di.cancel()
                        finish()
                    }
                    .create()
        }
        dialog.show()
    }

    override fun styleFinishButton(button: Button) {
        button.text = "交卷"
        // Counts problems still unanswered before asking for confirmation.
        button.setOnClickListener {
            //未完成的题目
            val undoneProblems = getExamLiveData().value?.let { exam ->
                exam.problems?.filter {
                    // A choice answer with no selection counts as undone, as does a subjective
                    // answer whose item or text is null or blank; other answer types count as
                    // done.
                    when (val answer = it.answer) {
                        is ChooseProblemAnswer -> {
                            answer.selectedItems.isEmpty()
                        }

                        is SubjectiveAnswer -> {
                            // The != false test is true both for a blank answer and for a null
                            // item or userAnswer.
                            answer.item?.userAnswer?.isBlank() != false
                        }

                        else -> false
                    }
                }
            }

            //未完成数量
            val undoneCount = undoneProblems?.size ?: 0
            //提示文字
            val msg: String
            //标题
            val title: String
            //提示未做完的题目数量共用以哪套文案提示
            if (undoneCount > 0) {
                msg = "有" + undoneCount + "题未答，确定要交卷吗?"
                title = "有未答题目"
            } else {
                msg = "确定要交卷吗？"
                title = "确认"
            }

            AlertDialog.Builder(this@ExamProblemActivity)
                    .setTitle(title)
                    .setMessage(msg)
                    .setPositiveButton("确定") { dialog: DialogInterface, _: Int ->
                        dialog.dismiss()
                        // Confirming submits and opens the result page on success.
                        submitExam(true)
                    }
                    .setNegativeButton("取消", DismissClickListener)
                    .show()
        }
    }

    /**
     * Intent extra keys read in onCreate for the exam id and the starting problem index.
     */
    companion object {

        /**
         * 考试ID
         */
        const val EXTRA_LONG_EXAM_ID = "extra_long_exam_id"

        /**当前题目序号*/
        const val EXTRA_CURRENT_PROBLEM_INDEX = "ExtraCurrentProblemIndex"

    }
}
