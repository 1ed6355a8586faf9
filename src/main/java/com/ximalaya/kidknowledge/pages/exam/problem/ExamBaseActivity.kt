/*
 * Base screen for taking an exam, keeping the loaded exam and the current problem index in two
 * LiveData values observed from onCreate, which must run first because it inflates the layout,
 * builds the answer-card adapter and registers the observers. Posting a new exam resets the index
 * to 0. Each index change is clamped to the problem range, then renders the "n/total" progress
 * text, hands the current problem to the adapter and rebuilds the previous/next buttons.
 * Subclasses supply the adapter, the last-problem button styling and answer-item binding.
 * Submitting runs the exam's submit call on an IO thread and delivers its result to shared
 * consumers on the main thread.
 */
package com.ximalaya.kidknowledge.pages.exam.problem

import android.graphics.Color
import androidx.core.content.ContextCompat
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.widget.Button
import androidx.annotation.CallSuper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.exam.Exam
import com.ximalaya.kidknowledge.bean.exam.answer.Answer
import com.ximalaya.kidknowledge.widgets.AnswerDialog
import io.reactivex.android.schedulers.AndroidSchedulers

abstract class ExamBaseActivity : AppCompatActivity() {

    /**
     * 答题卡列表适配器
     */
    private var answerCardAdapter: ProblemAdapter? = null

    fun setAnswerCardAdapter(answerCardAdapter: ProblemAdapter?) {
        this.answerCardAdapter = answerCardAdapter
    }

    fun getAnswerCardAdapter(): ProblemAdapter? {
        return answerCardAdapter
    }

    /*
     *考试Id
     */
    private var examId: Long? = null

    fun setExamId(id: Long?) {
        this.examId = id
    }

    fun getExamId(): Long? {
        return examId
    }

    /**
     * 当前正在答题的位置
     */
    private var currentPosition: Int = 0

    fun setCurrentPosition(position: Int) {
        currentPosition = position
    }

    fun getCurrentPosition(): Int {
        return currentPosition
    }

    /**
     * Built on first access; being non-cancelable, back presses and outside touches cannot close
     * it, so whoever shows it must dismiss it.
     */
    val loadingDialog: AlertDialog by lazy {
        AlertDialog.Builder(this)
            .setTitle("")
            .setMessage("考试数据加载中，请稍后...")
            .setCancelable(false)
            .create()
    }

    /**
     * The only button finishes the activity, so acknowledging this dialog leaves the screen.
     */
    val examIdIsNullDialog: AlertDialog by lazy {
        AlertDialog.Builder(this)
            .setMessage("没有关联到考试")
            .setTitle("")
            .setPositiveButton("") { _, _ -> finish() }
            .setCancelable(false)
            .create()
    }

    /*
     *考试 Response
     */
    private val examLiveData = MutableLiveData<Exam>()

    fun getExamLiveData(): MutableLiveData<Exam> {
        return examLiveData
    }

    fun setAnswerCardPopup(answerDialog: AnswerDialog?) {
        this.answerCardPopup = answerDialog
    }

    fun getAnswerCardPopup(): AnswerDialog? {
        return answerCardPopup
    }

    /**
     * 答题卡
     */
    private var answerCardPopup: AnswerDialog? = null

    /**
     * 题目的位置
     */
    private val positionLiveData = MutableLiveData<Int>()

    fun getPositionLiveData(): MutableLiveData<Int> {
        return positionLiveData
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_problem)
        setSupportActionBar(findViewById(R.id.toolbar))
        findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener {
            onBackClick()
        }
        setupTagList()

        // Both observers use this activity as lifecycle owner, so values are delivered only while
        // it is started.
        examLiveData.observe(this, Observer {
            onExamChanged(it)
        })

        positionLiveData.observe(this, Observer {
            onPositionChanged(it)
        })

        // Runs before any exam arrives: the position value is still null, so the left button is
        // enabled (null != 0) and the right button is not styled as the last one.
        updateButtons()

        //答题卡
        val answerCard = findViewById<AppCompatTextView>(R.id.answer_card)
        answerCard.text = ""
        // The answer-card click listener below uses !! on this popup, so it depends on this
        // assignment happening first.
        answerCardPopup = AnswerDialog(this)
        findViewById<AppCompatTextView>(R.id.answer_card).setOnClickListener { getAnswerCardPopup()!!.show() }
    }

    protected open fun onBackClick() {
        finish()
    }

    @CallSuper
    protected open fun onExamChanged(it: Exam?) {
        positionLiveData.postValue(0)
    }

    @CallSuper
    protected open fun onPositionChanged(it: Int?) {
        // Null or negative indexes are replaced by 0 and nothing else happens on this pass; the
        // observer runs again with the corrected value.
        if (it == null || it < 0) {
            positionLiveData.postValue(0)
        } else {
            val total = examLiveData.value?.problems?.size
                // An index past the end is clamped and re-posted, e.g. 5 problems and index 7
                // posts 4, and the UI updates on that later pass.
                if (total != null && it >= total) {
                    positionLiveData.postValue(total - 1)
                    return
                }
            // The one-based index over the total, e.g. index 2 of 10 gives "3/10"; with no exam
            // loaded the total is left blank, giving "3/".
            val spanStr = "${it + 1}/${total ?: ""}"
            val spannableString = SpannableString(spanStr)
            val sizeBig = RelativeSizeSpan(1.4f)
            val sizeSmall = RelativeSizeSpan(1f)

            val colorYellow = ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_c10_c1_yellow))
            val colorBlack = ForegroundColorSpan(Color.BLACK)

            val mgr = assets
            // The font is loaded from the assets on every position change.
            val tf = Typeface.createFromAsset(mgr, "fontboud.otf")
            findViewById<AppCompatTextView>(R.id.textViewScore).typeface = tf

            // Number of digits in the one-based index, e.g. index 9 gives "10/12" and length 2, so
            // "10" is drawn 1.4 times larger in yellow and "/12" normal-size in black.
            val indexLength = (it + 1).toString().length
            spannableString.setSpan(sizeBig, 0, indexLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(sizeSmall, indexLength, spanStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            spannableString.setSpan(colorYellow, 0, indexLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(colorBlack, indexLength, spanStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            findViewById<AppCompatTextView>(R.id.textViewScore).text = spannableString

            // After the clamp above, the index is below the problem count, so get cannot go out of
            // range when problems exist.
            val problem = examLiveData.value?.problems?.get(it)
            if (problem != null) {
                problem.question
                val answerCardAdapter = getAnswerCardAdapter()
                // The adapter is given the current problem and fully rebound.
                answerCardAdapter?.run {
                    answerCardAdapter.problem = problem
                    answerCardAdapter.notifyDataSetChanged()
                }
            }

            updateButtons()
        }
    }

    //答题卡
    fun setupTagList() {
        // The adapter comes from the subclass; item clicks are forwarded to bindAnswerItem and
        // subjective text edits go to the shared SubjectiveAnswerUpdater.
        findViewById<RecyclerView>(R.id.recyclerViewTags).layoutManager = LinearLayoutManager(this)
        this.answerCardAdapter = createAdapter()
        this.answerCardAdapter?.itemClickListener = { holder, item, position ->
            bindAnswerItem(holder, item, position)
        }
        answerCardAdapter!!.subjectiveListener = SubjectiveAnswerUpdater.instance

        findViewById<RecyclerView>(R.id.recyclerViewTags).adapter = answerCardAdapter
    }

    //提交考试
    private fun submitExam() {
        // Does nothing when no exam is loaded; the subscription is made on the main thread with
        // work on the IO scheduler.
        examLiveData.value?.let {
            it.submit(1)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    SubmitSuccessConsumer.instance, SubmitErrorConsumer.instance
                )
        }
    }

    /**
     * 切换按钮，根据上一题、下一题位置切换按钮
     */
    protected fun updateButtons() {
        // Each call replaces the listener; the left button is disabled only when the position is
        // exactly 0.
        findViewById<AppCompatButton>(R.id.buttonLeft).run {
            text = ""
            this.isEnabled = positionLiveData.value != 0
            this.setOnClickListener {
                // Setting the value on the main thread triggers onPositionChanged at once, which
                // clamps it, so moving below 0 lands back on 0.
                positionLiveData.value = (positionLiveData.value ?: 0) - 1

                // Submission here depends on currentPosition, which only setCurrentPosition
                // changes, not the navigation index.
                if (getCurrentPosition() == 1) {
                    submitExam()
                }
            }
        }

        var lastExam = false

        // True only when an exam with problems is loaded and the position is the last index, e.g.
        // position 4 of 5 problems.
        examLiveData.value?.let {
            it.problems?.run {
                lastExam = positionLiveData.value?.let {
                    return@let it == this.size - 1
                } == true
            }
        }

        if (lastExam) {
            // On the last problem the subclass decides the right button's look and behaviour.
            styleFinishButton(findViewById(R.id.buttonRight))
        } else {
            findViewById<AppCompatButton>(R.id.buttonRight).run {
                this.isEnabled = true
                text = ""
                this.setOnClickListener {
                    // Moving past the end is clamped back to the last index by onPositionChanged.
                    positionLiveData.value = (positionLiveData.value ?: 0) + 1

                    if (getCurrentPosition() == 1) {
                        submitExam()
                    }
                }
            }

        }
    }

    /**
     * Jumps straight to a problem and closes the answer card if it exists; grid cells call this
     * with their zero-based position.
     */
    fun selectPosition(position: Int) {
        this.positionLiveData.value = position
        getAnswerCardPopup()?.dismiss()
    }

    /**
     * Called once from setupTagList during onCreate.
     */
    abstract fun createAdapter(): ProblemAdapter

    /**
     * Receives the right button when the current problem is the last one.
     */
    abstract fun styleFinishButton(finishView: Button)

    /**
     * Called for every answer-card item click with its holder, item and position.
     */
    abstract fun bindAnswerItem(holder: RecyclerView.ViewHolder, item: Answer.Item, position: Int)

}
