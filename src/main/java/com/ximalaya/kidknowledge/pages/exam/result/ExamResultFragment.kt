/*
 * Shows an exam's result and lets the user retry it. The layout comes from an anonymous
 * SoftReferenceCache, and each emission of examLiveData from the activity-scoped
 * ExamResultViewModel redraws the page. The redraw covers the score, the summary rows, the
 * analysis button, the pass-status stamp and the retry button. The view model's
 * needShowResultPageDirectly picks one of two layouts: false shows the submit description and
 * submitResult, true shows the checked-exam group and the user's score. Retry goes through
 * loadExamById, which requests start data, opens ExamProblemActivity on success and keeps its
 * subscription in a CompositeDisposable that onDestroyView clears.
 */
package com.ximalaya.kidknowledge.pages.exam.result

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.JsonObject
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.exam.Exam
import com.ximalaya.kidknowledge.pages.exam.problem.ExamAnswerActivity
import com.ximalaya.kidknowledge.pages.exam.problem.ExamProblemActivity
import com.ximalaya.kidknowledge.utils.DpConverter
import com.ximalaya.kidknowledge.utils.NetworkToastHelper
import com.ximalaya.kidknowledge.utils.lazy.SoftReferenceCache
import com.ximalaya.kidknowledge.views.EndAligmentTitleInfoView
import com.ximalaya.kidknowledge.views.exam.ExamInnerDescriptionView
import com.ximalaya.kidknowledge.widgets.ToastUtils

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * 考试结果展示页
 */
class ExamResultFragment : Fragment() {

    /**
     * Reassigned on every onCreateView. Its createValue inflates the result layout, and the view
     * returned by get() becomes the fragment's root.
     */
    var contentLoader: SoftReferenceCache<View>? = null

    /**
     * Holds the subscriptions made by loadExamById, so onDestroyView can stop their callbacks once
     * the view is gone.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The anonymous subclass captures this call's inflater and container and inflates without
        // attaching, because the fragment manager adds the returned root itself.
        contentLoader = object : SoftReferenceCache<View>() {
            override fun createValue(): View {
                return inflater.inflate(R.layout.activity_exam_result, container, false)
            }
        }

        return contentLoader?.get()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The lifecycle owner is the fragment itself. When there is no host activity, getViewModel
        // returns null and no observer is registered. Each emission, including a null exam, runs
        // the stamp, info-row and retry renderers in that order.
        getViewModel()?.examLiveData?.observe(this, Observer<Exam?> { exam ->

            fun renderExamData() {

                // Comparing with false sends a null view model into the else branch, because null
                // == false is false there.
                if (getViewModel()?.needShowResultPageDirectly() == false) {
                    requireView().findViewById<AppCompatTextView>(R.id.appCompatTextViewSubmitDesc).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.appCompatTextViewSubmitDesc).text = exam?.submitRetDesc ?: ""
                    // INVISIBLE rather than GONE keeps these views' space in the layout.
                    requireView().findViewById<Group>(R.id.groupCheckedExamInfo).visibility = View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.textViewCheckDetail).visibility = View.INVISIBLE

                    // 修改上边距
                    requireView().findViewById<LinearLayoutCompat>(R.id.linearLayoutCompat2).layoutParams =
                            (requireView().findViewById<LinearLayoutCompat>(R.id.linearLayoutCompat2).layoutParams as? ViewGroup.MarginLayoutParams)
                                    ?.also { it.topMargin = DpConverter.dpToPxRounded(context, 58) } ?: requireView().findViewById<LinearLayoutCompat>(R.id.linearLayoutCompat2).layoutParams

                    // In this branch the score line shows the server's submitResult text as is,
                    // and it is empty when that is null.
                    requireView().findViewById<AppCompatTextView>(R.id.textViewScore).text = exam?.submitResult ?: ""
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.appCompatTextViewSubmitDesc).visibility = View.INVISIBLE
                    requireView().findViewById<Group>(R.id.groupCheckedExamInfo).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.textViewCheckDetail).visibility = View.VISIBLE

                    // 修改上边距
                    requireView().findViewById<LinearLayoutCompat>(R.id.linearLayoutCompat2).layoutParams =
                            (requireView().findViewById<LinearLayoutCompat>(R.id.linearLayoutCompat2).layoutParams as? ViewGroup.MarginLayoutParams)
                                    ?.also { it.topMargin = DpConverter.dpToPxRounded(context, 30) } ?: requireView().findViewById<LinearLayoutCompat>(R.id.linearLayoutCompat2).layoutParams

                    // The score is cut to an Int before the unit is added, so 87.9 shows as "87分".
                    // A null score shows "--".
                    requireView().findViewById<AppCompatTextView>(R.id.textViewScore).text = exam?.userScore?.let { "${it.toInt()}分" } ?: "--"
                }

                // Total and pass scores use the same truncating format and the same "--" fallback.
                requireView().findViewById<ExamInnerDescriptionView>(R.id.examInnerDescriptionViewExamTotalScore).getDescriptionView().text = exam?.totalScore?.let { "${it.toInt()}分" } ?: "--"
                requireView().findViewById<ExamInnerDescriptionView>(R.id.examInnerDescriptionViewPassScore).getDescriptionView().text = exam?.passScore?.let { "${it.toInt()}分" } ?: "--"
                // Seconds are rounded up to whole minutes: 61 s gives ceil(1.016) = 2, so "2分钟";
                // 120 s gives "2分钟"; 0 s gives "0分钟".
                requireView().findViewById<ExamInnerDescriptionView>(R.id.examInnerDescriptionViewExamDuration).getDescriptionView().text = exam?.userSpentTimeSec?.let { "${Math.ceil(it.toDouble() / 60.toDouble()).toInt()}分钟" } ?: "--"

                // 绑定查看解析按钮事件
                requireView().findViewById<TextView>(R.id.textViewCheckDetail).setOnClickListener {

                    // Reads the host at click time, because the fragment may have been detached
                    // since the listener was set.
                    val activity = activity

                    // The id comes from the view model, not from the exam object, and a null value
                    // makes the click do nothing.
                    val userExamId = getViewModel()?.resultId?.value

                    if (activity != null && userExamId != null) {
                        val intent = Intent(activity, ExamAnswerActivity::class.java)
                        // ExamAnswerActivity reads this key as a long extra.
                        intent.putExtra("extra_long_user_exam_id", userExamId)
                        startActivity(intent)
                    }
                }

                // A null exam leaves the title text null.
                requireView().findViewById<TextView>(R.id.textViewContentTitle).text = exam?.name   // 考试名

                // 当且仅当"可以查看解析" && "有问题内容返回" && "状态不为待批阅" 时展示 "查看解析" 按钮
                requireView().findViewById<TextView>(R.id.textViewCheckDetail).visibility =
                        if (exam != null && exam.canViewDetail == true && !exam.problems.isNullOrEmpty() && exam.userExamStatus != 5) {
                            // This assignment runs after the branch above, so it overrides the
                            // visibility set there. Even when the submit description is showing,
                            // the button can still become visible.
                            View.VISIBLE
                        } else {
                            View.INVISIBLE
                        }

                // 考试成绩状态显示
                when (exam?.userExamStatus) {
                    // Only statuses 1, 2 and 5 show a stamp. Any other value, or a null exam,
                    // hides it.
                    1 -> {
                        requireView().findViewById<AppCompatImageView>(R.id.imageViewPassingMark).visibility = View.VISIBLE
                        requireView().findViewById<AppCompatImageView>(R.id.imageViewPassingMark).setImageResource(R.drawable.img_exam_result_passed)
                    }

                    2 -> {
                        requireView().findViewById<AppCompatImageView>(R.id.imageViewPassingMark).visibility = View.VISIBLE
                        requireView().findViewById<AppCompatImageView>(R.id.imageViewPassingMark).setImageResource(R.drawable.img_exam_result_not_pass)
                    }

                    5 -> {
                        requireView().findViewById<AppCompatImageView>(R.id.imageViewPassingMark).visibility = View.VISIBLE
                        requireView().findViewById<AppCompatImageView>(R.id.imageViewPassingMark).setImageResource(R.drawable.exam_status_unchecked)
                    }

                    else -> {
                        requireView().findViewById<AppCompatImageView>(R.id.imageViewPassingMark).visibility = View.INVISIBLE
                    }
                }
            }

            // A Kotlin local function must be declared before it is called. So showButtonRetry is
            // declared below these two calls and run last.
            renderExamData()

            renderExamInfo(exam)

            fun showButtonRetry() {

                // 考试能重复挑战 并且 考试可以参与
                if (exam != null && exam.takePartInStatus?.can == true && getViewModel()?.needShowResultPageDirectly() == true) {

                    // Shown only when the exam is non-null, its takePartInStatus.can is true and
                    // the view model asks to show the result page directly. A null view model
                    // hides the button.
                    requireView().findViewById<Button>(R.id.buttonRetry).visibility = View.VISIBLE

                    // The listener captures this emission's exam. A later emission re-runs this
                    // function and replaces the listener.
                    requireView().findViewById<Button>(R.id.buttonRetry).setOnClickListener {
                        val activity = activity

                        if (activity != null) {

                            // Only condition 1 checks the linked training. Condition 0 and any
                            // other value go straight to loadExamById.
                            when (exam.examOpenCondition) {
                                // 不需要关联课程
                                0 -> loadExamById(exam.id)

                                // 需要关联课程
                                1 -> {
                                    // A missing linkedTraining or a null completed counts as not
                                    // finished and shows the notice dialog.
                                    if (exam.linkedTraining?.completed == true) {

                                        // 已经学习完成，可以参与
                                        loadExamById(exam.id)

                                    } else {

                                        // 未学习完成
                                        AlertDialog.Builder(activity)
                                                .setMessage("请先完成课程学习，再参与考试")
                                                .setPositiveButton("确定", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                                                .show()
                                    }
                                }

                                else -> loadExamById(exam.id)
                            }
                        }
                    }
                } else {
                    // 不能挑战或参与
                    requireView().findViewById<Button>(R.id.buttonRetry).visibility = View.GONE
                }
            }

            showButtonRetry()

        })
    }

    /**
     * Runs on every emission and rebuilds the rows from scratch, so the container never keeps
     * stale rows.
     */
    private fun renderExamInfo(exam: Exam?) {
        fun addInfoView(context: Context, title: String, description: String) {
            val infoView = EndAligmentTitleInfoView(context)
            // The colon and two spaces are appended here, so callers pass bare titles.
            infoView.titleView.text = "$title:  "
            infoView.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            infoView.descriptionView.text = description
            infoView.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            val params = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The row gets 8dp above and 8dp below, so adjacent rows end up 16dp apart.
            params.topMargin = DpConverter.dpToPxFloat(activity, 8).toInt()
            params.bottomMargin = params.topMargin
            requireView().findViewById<LinearLayout>(R.id.linearLayoutExamInfo).addView(infoView, params)
        }

        // Only an explicit false hides the block. A null view model falls to the else branch and
        // shows it.
        if (getViewModel()?.needShowResultPageDirectly() == false) {
            requireView().findViewById<LinearLayout>(R.id.linearLayoutExamInfo).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.linearLayoutExamInfo).visibility = View.VISIBLE
            // Clearing first stops repeated emissions from stacking duplicate rows.
            requireView().findViewById<LinearLayout>(R.id.linearLayoutExamInfo).removeAllViews()

            // Without a context it returns after clearing, leaving an empty but visible container.
            val context = context ?: return

            // 显示答题状态信息
            exam?.problemAnswerCountMap?.entries?.forEach {
                // One row per map entry, in the map's iteration order. An entry with 3 right and 1
                // wrong shows "正确3    错误1".
                addInfoView(context, it.key, "正确${it.value.rightCount}    错误${it.value.wrongCount}")
            }

            // 显示简答题得分
            if (exam != null && exam.subjectiveTotalScore != null && exam.subjectiveUserScore != null) {
                // The short-answer row appears only when both subjective scores are present, and
                // it shows them unformatted.
                addInfoView(context, "简答题", "得分${exam.subjectiveUserScore} (总分${exam.subjectiveTotalScore})")
            }
        }
    }

    override fun onDestroyView() {
        // clear() disposes the current subscriptions but keeps the container usable. Retries after
        // the view is re-created can still add new ones.
        disposables.clear()
        super.onDestroyView()
    }

    /**
     * show() both displays the dialog and returns it. Confirming dismisses it first and then
     * starts loadExamById for the same exam.
     */
    private fun createStartDialog(activity: FragmentActivity, exam: Exam): AlertDialog {
        return AlertDialog.Builder(activity).setTitle("确认")
                .setMessage("若中途退出考试，系统将自动交卷")
                .setPositiveButton("开始考试", DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    loadExamById(exam.id)
                })
                .setNegativeButton("取消", DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                .show()
    }

    /**
     * The request runs on the io scheduler, and its result and error callbacks run on the main
     * thread, so they can touch views and start activities.
     */
    private fun loadExamById(id: Long) {
        disposables.add(Exam.requestExamWhileStartJson(id)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(Consumer<JsonObject> { jsonObject ->

                    val ret = jsonObject["ret"].asInt

                    // The "msg" element is read as its plain string value. A missing or non-string
                    // "msg" falls back to the default text.
                    if (ret != 0) {

                        // 读取 JSON 字符串内容
                        val message = jsonObject["msg"]?.takeIf { it.isJsonPrimitive }?.asString
                                ?: "考试数据加载失败"
                        // Uses the host at callback time, which may differ from the one that
                        // started the request.
                        ToastUtils.showToast(activity, message)

                    } else {

                        if (ret == 0 && activity != null) {
                            // On success it opens the problem page for the same exam id and then
                            // finishes the host activity, so the result page does not remain
                            // behind it.
                            val intent = Intent(this.requireActivity(), ExamProblemActivity::class.java)
                            intent.putExtra("extra_long_exam_id", id)
                            startActivity(intent)
                            activity?.finish()
                        }
                    }
                }, Consumer<Throwable> { throwable ->
                    val name = throwable.javaClass.name
                    // Only exceptions whose class is in a java.net package, such as
                    // java.net.UnknownHostException, show the network toast. Everything else is
                    // printed and shows the default failure toast.
                    if (name.contains("java.net")) {
                        // Checks the class name, not the type, so it also matches classes in
                        // java.net subpackages.
                        NetworkToastHelper.showNetworkErrorToast(activity)
                    } else {
                        // The trace is printed before the generic toast so the cause is not lost.
                        throwable.printStackTrace()
                        ToastUtils.showToast(activity, "考试数据加载失败")
                    }
                }))
    }

    private fun getViewModel(): ExamResultViewModel? {
        // ViewModelProviders.of(activity) scopes the view model to the host activity, so every
        // caller in the same activity gets the same instance. The result is null while the
        // fragment is detached.
        return (activity)?.let { ViewModelProviders.of(it).get(ExamResultViewModel::class.java) }
    }

}
