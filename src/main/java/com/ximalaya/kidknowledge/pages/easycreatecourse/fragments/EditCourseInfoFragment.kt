/*
 * Lets the user edit one text field of a course (title, subtitle or description), chosen by an
 * integer type passed in the fragment arguments. The starting text comes from one of two places.
 * When the edit must be committed right away, it comes from the course held by getViewModel();
 * otherwise it comes from the draft held in the activity-scoped CourseCreateViewModel. A "完成" text
 * view is handed to the host in onResume and is enabled only while the text differs from that
 * starting text. Clicking it either writes the draft LiveData and exits, or sends updateCourseInfo
 * and publishes the returned Course before exiting. The host also gets showExitConfirmation as a
 * callback while the fragment is resumed.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProviders
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.easycreatecourse.Course
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel.CourseCreateViewModel
import com.ximalaya.kidknowledge.utils.EditTextLengthLimiter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class EditCourseInfoFragment : EasyCreateCourseBaseFragment() {

    companion object {

        /**
         * Any other type value sets no title or hint, loads no initial text, limits input to 100
         * characters, and in draft mode exits without writing anything.
         */
        const val TYPE_COURSE_TITLE = 1
        const val TYPE_SUBTITLE = 2
        const val TYPE_DESCRIPTION = 3

        const val MAX_LENGTH_TITLE = 20
        const val MAX_LENGTH_SUBTITLE = 40
        const val MAX_LENGTH_DESCRIPTION = 2000

        private val CLASS_NAME = EditCourseInfoFragment::class.java.name

        /**
         * Both keys are prefixed with the class name so they cannot clash with other entries in
         * the same arguments bundle.
         */
        private val KEY_COMMIT_RIGHT_NOW = "${CLASS_NAME}.ARGUMENT_KEY_SHOULD_COMMIT_RIGHT_NOW"

        private val KEY_INFO_TYPE = "${CLASS_NAME}.ARGUMENT_KEY_INFO_TYPE_TO_EDIT"

        /**
         * The arguments are only read in onViewCreated, so infoType and shouldCommitRightNow hold
         * their defaults (0 and false) until the view exists.
         */
        fun newInstance(infoType: Int, shouldCommitRightNow: Boolean): EditCourseInfoFragment {

            val ret = EditCourseInfoFragment()

            ret.arguments = Bundle().apply {
                putInt(KEY_INFO_TYPE, infoType)
                putBoolean(KEY_COMMIT_RIGHT_NOW, shouldCommitRightNow)
            }

            return ret
        }
    }

    /**
     * Keeps the length limiting of EditTextLengthLimiter and recomputes the finish button's
     * enabled state on every edit by comparing against the fragment's originalText.
     */
    class FinishButtonWatcher(
            appCompatEditTextContent: EditText,
            limit: Int,
            private val fragment: EditCourseInfoFragment,
            private val initialText: String?
    ) : EditTextLengthLimiter(appCompatEditTextContent, limit) {

        /**
         * This also runs when onViewCreated calls setText, and it relies on requireView(), so the
         * watcher only works while the fragment has a view.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            // 根据内容是否有变化确定finishTextView的可用性

            fragment.finishTextView.isEnabled = fragment.hasUnsavedChanges()
        }
    }

    override fun getContainerViewId(): Int? = R.id.constraintLayoutContainer

    /**
     * Snapshot of the text shown at start; hasUnsavedChanges treats null here as "".
     */
    private var originalText: String? = null

    var infoType: Int = 0
        set(value) {
            field = value
        }
        get() = field

    var shouldCommitRightNow: Boolean = false
        set(value) {
            field = value
        }
        get() = field

    /**
     * Reads and writes the hint of the content field through requireView(), so it is only usable
     * between onCreateView and onDestroyView.
     */
    var hintText: String?
        get() {
            val view = requireView()
            val appCompatEditTextContent: AppCompatEditText = view.findViewById(R.id.appCompatEditTextContent)

            return appCompatEditTextContent.hint.toString()
        }
        set(value) {
            val view = requireView()
            val appCompatEditTextContent: AppCompatEditText = view.findViewById(R.id.appCompatEditTextContent)

            appCompatEditTextContent.hint = value
        }

    /**
     * States are matched in order and the first match wins: disabled gives light gray, and the
     * empty state set matches everything else. If the empty set came first, the gray would never
     * show.
     */
    private val tintColors: ColorStateList = {

        val states = arrayOf(intArrayOf(-android.R.attr.state_enabled), // 不可用
                intArrayOf() // 默认
        )

        val colors = intArrayOf(Color.LTGRAY,
                Color.parseColor("#0084FF"))

        ColorStateList(states, colors)
    }()

    /**
     * Built lazily with requireContext(), so the first access must happen while attached; the same
     * instance is reused on every resume.
     */
    val finishTextView: AppCompatTextView by lazy {

        val ret = AppCompatTextView(requireContext())

        ret.setTextColor(tintColors)

        ret.text = "完成"

        ret.setOnClickListener {

            val view = requireView()

            val appCompatEditTextContent: AppCompatEditText = view.findViewById(R.id.appCompatEditTextContent)

            val newInfo = appCompatEditTextContent.text?.toString()

            // 根据是否需要马上提交内容, 采取相应操作
            if (!shouldCommitRightNow) {

                // 不需要马上提交内容, 则把要编辑的内容设置给CourseCreateViewModel

                when (infoType) {
                    EditCourseInfoFragment.TYPE_COURSE_TITLE -> {
                        // An unknown infoType matches no branch, but the activity is still exited.
                        courseCreateViewModel()?.titleLiveData?.value = newInfo
                    }
                    EditCourseInfoFragment.TYPE_SUBTITLE -> {
                        courseCreateViewModel()?.subtitleLiveData?.value = newInfo
                    }
                    EditCourseInfoFragment.TYPE_DESCRIPTION -> {
                        courseCreateViewModel()?.descriptionLiveData?.value = newInfo
                    }
                }

                exitActivity()
            } else {

                // 马上提交更改
                getViewModel()?.updateCourseInfo(infoType, newInfo)
                        ?.compose(AndroidLifecycle.createLifecycleProvider(this).bindToLifecycle())
                        ?.subscribeOn(Schedulers.io())
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe(Consumer<Course> { course ->

                            Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT)
                                    .apply {
                                        setGravity(Gravity.CENTER, 0, 0)
                                    }.show()

                            // Publishing the returned course lets observers of courseLiveData show
                            // the new value before the activity closes.
                            getViewModel()?.courseLiveData?.value = course

                            exitActivity()
                        }, Consumer<Throwable> {

                            // On failure the screen stays open so the user can retry; the toast
                            // falls back to a fixed message when the error has none.
                            it.printStackTrace()

                            Toast.makeText(
                                    context,
                                    it.localizedMessage ?: "课程更新失败",
                                    Toast.LENGTH_SHORT
                            )
                                    .apply {
                                        setGravity(Gravity.CENTER, 0, 0)
                                    }
                                    .show()
                        })
            }
        }

        ret
    }

    /**
     * Passed to the length limiter. For example, TYPE_SUBTITLE gives 40, and an unrecognised type
     * falls to 100.
     */
    private val maxLength: Int
        get() {

            return when (infoType) {
                // 课程标题最多输入20个字
                EditCourseInfoFragment.TYPE_COURSE_TITLE -> EditCourseInfoFragment.MAX_LENGTH_TITLE
                // 课程副标题最多可输入40个字
                EditCourseInfoFragment.TYPE_SUBTITLE -> EditCourseInfoFragment.MAX_LENGTH_SUBTITLE
                // 课程简介最多可输入2000字
                EditCourseInfoFragment.TYPE_DESCRIPTION -> EditCourseInfoFragment.MAX_LENGTH_DESCRIPTION
                else -> {
                    100
                }
            }
        }

    /**
     * Scoped to the activity so every fragment of that activity shares one draft; returns null
     * once detached.
     */
    fun courseCreateViewModel(): CourseCreateViewModel? {

        return activity?.run {
            ViewModelProviders.of(this).get(CourseCreateViewModel::class.java)
        }
    }

    /**
     * 比较当前内容和最初显示的内容是否一致, 判断是否有未保存更改
     */
    private fun hasUnsavedChanges(): Boolean {

        val view = requireView()

        val appCompatEditTextContent: AppCompatEditText = view.findViewById(R.id.appCompatEditTextContent)

        // Example: originalText null and an empty field gives "" vs "", so no change. A field
        // whose text is null always counts as changed.
        return (originalText ?: "") != appCompatEditTextContent.text?.toString()
    }

    /**
     * Returns true when a dialog was shown, so the caller treats the exit as handled. It returns
     * false when the field is not the description, when nothing changed, or when there is no
     * context.
     */
    private fun showExitConfirmation(): Boolean {

        if (EditCourseInfoFragment.TYPE_DESCRIPTION != infoType/* 只有 简介 编辑才需要确认是否退出*/
                || !hasUnsavedChanges()
        ) {
            return false
        }

        context?.run {

            // Both listeners check which button was pressed: positive exits the activity, negative
            // only dismisses the dialog.
            androidx.appcompat.app.AlertDialog.Builder(this)
                    .setTitle("确认退出?")
                    .setMessage("退出内容将不被保存")
                    .setPositiveButton("确定") { dialog, which ->

                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            dialog.cancel()
                            exitActivity()
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            dialog.cancel()
                        }
                    }
                    .setNegativeButton("取消") { dialog, which ->

                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            dialog.cancel()
                            exitActivity()
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            dialog.cancel()
                        }
                    }
                    .show()

            return true
        }

        return false
    }

    override fun onResume() {
        super.onResume()

        // Gives the finish button to the host while resumed; onPause takes it back.
        setViews(arrayOf<View>(finishTextView))

        // Both host hooks route to the same confirmation, so either path shows at most one dialog
        // per call.
        hostActivity?.setCourseBaseFragment {
            showExitConfirmation()
        }

        hostActivity?.setDetailIndexFragment {
            showExitConfirmation()
        }
    }

    override fun onPause() {
        super.onPause()

        // Clearing the views and callbacks keeps the host from calling into a paused fragment.
        setViews(null)

        hostActivity?.setCourseBaseFragment(null)

        hostActivity?.setDetailIndexFragment(null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.easy_create_course_fragment_course_introduction, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // hintText needs the view, which already exists here; setting it in onCreate would fail.
        arguments?.run {
            infoType = getInt(KEY_INFO_TYPE, 0)
            shouldCommitRightNow = getBoolean(KEY_COMMIT_RIGHT_NOW, false)

            when (infoType) {
                EditCourseInfoFragment.TYPE_COURSE_TITLE -> {
                    setTitle("课程标题")
                    hintText = "请填写课程标题"
                }
                EditCourseInfoFragment.TYPE_SUBTITLE -> {
                    setTitle("副标题")
                    hintText = "请填写副标题"
                }
                EditCourseInfoFragment.TYPE_DESCRIPTION -> {
                    setTitle("课程简介")
                    hintText = "请填写课程简介"
                }
            }
        }

        // The source follows shouldCommitRightNow: the saved course's fields in commit mode, the
        // draft LiveData otherwise.
        val initialText: String? = when (infoType) {
            EditCourseInfoFragment.TYPE_COURSE_TITLE -> {
                if (shouldCommitRightNow) getViewModel()?.courseLiveData?.value?.name
                else courseCreateViewModel()?.titleLiveData?.value
            }
            EditCourseInfoFragment.TYPE_SUBTITLE -> {
                if (shouldCommitRightNow) getViewModel()?.courseLiveData?.value?.shortDescription
                else courseCreateViewModel()?.subtitleLiveData?.value
            }
            EditCourseInfoFragment.TYPE_DESCRIPTION -> {
                if (shouldCommitRightNow) getViewModel()?.courseLiveData?.value?.description
                else courseCreateViewModel()?.descriptionLiveData?.value
            }
            else -> null
        }

        originalText = initialText

        val appCompatEditTextContent: AppCompatEditText = view.findViewById(R.id.appCompatEditTextContent)

        with(appCompatEditTextContent) {
            // The watcher is added before setText so the limit also applies to the initial text.
            addTextChangedListener(FinishButtonWatcher(this, maxLength, this@EditCourseInfoFragment, initialText))

            setText(initialText)

            requestFocusFromTouch()
        }

        // The keyboard opens at once for the focused field and is hidden again in onStop.
        hostActivity?.toggleKeyboard(true, appCompatEditTextContent)

        // Sets the starting state directly, since the text just loaded equals originalText whether
        // or not setText fired the watcher.
        finishTextView.isEnabled = false
    }

    override fun onStop() {
        super.onStop()

        // requireView() is still valid here because onStop runs before onDestroyView.
        hostActivity?.toggleKeyboard(false, requireView().findViewById(R.id.appCompatEditTextContent))
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
