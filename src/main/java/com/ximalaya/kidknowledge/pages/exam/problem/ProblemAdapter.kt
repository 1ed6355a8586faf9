/*
 * Shows one exam problem in a RecyclerView as a list of rows: an optional title row, then one row
 * per choice option or a single subjective answer row, then an optional answer-key row at the end.
 * getItemCount and getItemViewType work out that layout from the shared problem field.
 * onCreateViewHolder builds one of five holder classes for each view-type value, and
 * onBindViewHolder sends each holder to a bind method that reads the same problem. Input leaves
 * the adapter through itemClickListener for option taps and subjectiveListener for text edits, and
 * subclasses decide which options appear checked through isItemChecked.
 */
package com.ximalaya.kidknowledge.pages.exam.problem

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.exam.answer.Answer
import com.ximalaya.kidknowledge.bean.exam.answer.choose.ChooseProblemAnswer
import com.ximalaya.kidknowledge.bean.exam.answer.subjective.SubjectiveAnswer
import com.ximalaya.kidknowledge.bean.exam.key.choose.ChooseProblemKey
import com.ximalaya.kidknowledge.bean.exam.key.subjective.SubjectiveProblemKey
import com.ximalaya.kidknowledge.bean.exam.problem.Problem
import com.ximalaya.kidknowledge.utils.DpConverter
import com.ximalaya.kidknowledge.utils.ImagePickerController
import com.ximalaya.kidknowledge.views.exam.ExamAnswerKeyDescriptionView
import com.ximalaya.kidknowledge.views.exam.ExamProblemAnswerItemView
import com.ximalaya.kidknowledge.views.exam.ExamSubjectiveAnswerKeyDescroptionView
import com.ximalaya.kidknowledge.views.exam.ProblemTitleView
import com.ximalaya.kidknowledge.views.exam.SubjectiveAnswerView
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.LogUtils

abstract class ProblemAdapter(problem: Problem? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These integer values are what getItemViewType returns and what onCreateViewHolder switches
     * on, so each value must stay unique.
     */
    protected sealed class ViewType(val value: Int) {
        object TitleType : ViewType(0)
        object AnswerKeyType : ViewType(1)
        object AnswerItemType : ViewType(2)
        object SubjectiveType : ViewType(3)
        object SubjectiveKeyType : ViewType(4)
    }

    /**
     * Wraps a ProblemTitleView with 20dp side margins, 18dp above and 22dp below; each dp value is
     * converted to pixels and truncated by toInt.
     */
    class TitleHolder(context: Context) : RecyclerView.ViewHolder(ProblemTitleView(context)) {
        val view: ProblemTitleView = itemView as ProblemTitleView

        /**
         * scoreValue and scoreText both read and write the same problemScoreView property of the
         * view.
         */
        var scoreValue: String?
            get() = view.problemScoreView.toString()
            set(scoreValue) {
                view.problemScoreView = scoreValue
            }

        var scoreText: String?
            get() = view.problemScoreView.toString()
            set(scoreText) {
                view.problemScoreView = scoreText
            }

        init {
            val topMargin: Int = DpConverter.dpToPxFloat(context, 22).toInt()
            val sideMargin: Int = DpConverter.dpToPxFloat(context, 20).toInt()
            val titleTopMargin: Int = DpConverter.dpToPxFloat(context, 18).toInt()
            val params: ViewGroup.MarginLayoutParams = ViewGroup.MarginLayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            params.marginStart = sideMargin
            params.marginEnd = sideMargin
            params.topMargin = titleTopMargin
            params.bottomMargin = topMargin
            view.layoutParams = params
        }
    }

    /**
     * Holds one choice option row; its accessors pass the index label, description and image list
     * straight through to the view.
     */
    class AnswerItemHolder(context: Context) : RecyclerView.ViewHolder(ExamProblemAnswerItemView(context)) {
        val view: ExamProblemAnswerItemView = itemView as ExamProblemAnswerItemView

        var indexStr: String?
            get() = view.indexStr
            set(indexStr) {
                view.indexStr = indexStr
            }

        fun getDescription(): String? = view.description

        fun setDescription(description: String?) {
            view.description = description
        }

        fun getImageView(): String? = view.imageView

        fun setImageView(description: String?) {
            view.imageView = description
        }

        fun setClickListener(listener: View.OnClickListener?) {
            view.setOnClickListener(listener)
        }

        init {
            val sideMargin: Int = DpConverter.dpToPxFloat(context, 20).toInt()
            val topBottomMargin: Int = DpConverter.dpToPxFloat(context, 2).toInt()
            val params: ViewGroup.MarginLayoutParams = ViewGroup.MarginLayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            params.marginStart = sideMargin
            params.marginEnd = sideMargin
            params.topMargin = topBottomMargin
            params.bottomMargin = topBottomMargin
            view.layoutParams = params
        }
    }

    /**
     * Gives the key row a white background and a 6dp top margin; no side margins are set, so it
     * spans the full width.
     */
    class AnswerKeyHolder(context: Context) : RecyclerView.ViewHolder(ExamAnswerKeyDescriptionView(context)) {
        val view: ExamAnswerKeyDescriptionView = itemView as ExamAnswerKeyDescriptionView

        fun setRight(right: Boolean) {
            view.isRight = right
        }

        fun isRight(): Boolean = view.isRight

        fun getAnswerKey(): CharSequence? = view.answerKey

        fun setAnswerKey(answerKey: CharSequence?) {
            view.answerKey = answerKey
        }

        fun getRightAnswerDescription(): CharSequence? = view.rightAnswerDescription

        fun setRightAnswerDescription(rightAnswerDescription: CharSequence?) {
            view.rightAnswerDescription = rightAnswerDescription
        }

        init {
            view.setBackgroundColor(Color.WHITE)
            val layoutParams: ViewGroup.MarginLayoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT)
            layoutParams.topMargin = DpConverter.dpToPxFloat(context, 6).toInt()
            view.layoutParams = layoutParams
        }
    }

    /**
     * Gives the subjective answer row 20dp start, end and bottom margins and no top margin.
     */
    class SubjectiveHolder(context: Context) : RecyclerView.ViewHolder(SubjectiveAnswerView(context)) {
        val answerView: SubjectiveAnswerView = itemView as SubjectiveAnswerView

        init {
            val layoutParams: ViewGroup.MarginLayoutParams = ViewGroup.MarginLayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT)
            val margin: Int = DpConverter.dpToPxFloat(context, 20).toInt()
            layoutParams.marginEnd = margin
            layoutParams.marginStart = margin
            layoutParams.bottomMargin = margin
            answerView.layoutParams = layoutParams
        }

        /**
         * Resets a recycled holder before it is bound again. The previous watcher is taken from
         * the edit text's tag and removed first, so the following setText("") does not send an
         * empty answer to the previously bound answer through subjectiveListener. The touch
         * listener is dropped as well, so the read-only branch of bindSubjectiveAnswer does not
         * keep it.
         */
        fun clear() {
            val answerView = answerView
            val editText = answerView.answerEditTextView
            val tag = editText.tag
            if (tag is TextWatcher) {
                editText.removeTextChangedListener(tag)
            }
            editText.setText("")
            editText.setOnTouchListener(null)
        }
    }

    /**
     * Gives the subjective key row a white background and a 20dp top margin.
     */
    class SubjectiveKeyHolder(context: Context) : RecyclerView.ViewHolder(ExamSubjectiveAnswerKeyDescroptionView(context)) {
        val view: ExamSubjectiveAnswerKeyDescroptionView = itemView as ExamSubjectiveAnswerKeyDescroptionView

        init {
            view.setBackgroundColor(Color.WHITE)
            val layoutParams: ViewGroup.MarginLayoutParams = ViewGroup.MarginLayoutParams(
                    ViewGroup.MarginLayoutParams.MATCH_PARENT,
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT)
            layoutParams.topMargin = DpConverter.dpToPxFloat(context, 20).toInt()
            view.layoutParams = layoutParams
        }
    }

    /**
     * Every count, view type and bind reads this field through safe calls, so a null problem gives
     * 0 + 0 + 0 = 0 rows.
     */
    var problem: Problem? = problem
    /**
     * Receives option taps together with the option index, which does not count the title row.
     */
    var itemClickListener: ((holder: AnswerItemHolder, data: Answer.Item, position: Int) -> Unit)? = null
    /**
     * Called after every change to the editable subjective field, with the full current text.
     */
    var subjectiveListener: ((holder: SubjectiveHolder, answer: SubjectiveAnswer, newText: String?) -> Unit)? = null

    private fun hasKey() = problem?.key != null

    /**
     * The key row is reported as AnswerItemType and gets an AnswerKeyHolder, while option rows are
     * reported as AnswerKeyType and get an AnswerItemHolder. The mappings here and in
     * getItemViewType must change together, and any other value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context: Context = parent.context
        return when (viewType) {
            ViewType.TitleType.value -> TitleHolder(context)
            ViewType.AnswerItemType.value -> AnswerKeyHolder(context)
            ViewType.AnswerKeyType.value -> AnswerItemHolder(context)
            ViewType.SubjectiveType.value -> SubjectiveHolder(context)
            ViewType.SubjectiveKeyType.value -> SubjectiveKeyHolder(context)
            else -> throw IllegalArgumentException("Unknown view type.")
        }
    }

    /**
     * Counts option rows, plus one title row whenever a question exists, plus one key row when a
     * key exists. For example, four choose options with a question and a key give 4 + 1 + 1 = 6,
     * and a subjective answer with a question but without a key gives 1 + 1 = 2.
     */
    override fun getItemCount(): Int {
        val answer = problem?.answer
        return (when (answer) {
            is ChooseProblemAnswer -> answer.allItems.size
            is SubjectiveAnswer -> 1
            else -> 0
        }) + (if (problem?.question == null) 0 else 1) + if (hasKey()) 1 else 0
    }

    /**
     * The title takes position 0 whenever a question exists. Otherwise the last position is the
     * key row when a key exists, and every other position is an answer row. With a question, four
     * options and a choose key (6 rows), position 0 is the title, 1 to 4 are options and 5 is the
     * key row; a SubjectiveProblemKey makes the last row the subjective key type instead.
     */
    override fun getItemViewType(position: Int): Int {
        val question = problem?.question
        val key = problem?.key
        return if (question != null && position == 0) {
            ViewType.TitleType.value
        } else if (position == itemCount - 1 && key != null) {
            if (key is SubjectiveProblemKey) {
                ViewType.SubjectiveKeyType.value
            } else {
                ViewType.AnswerItemType.value
            }
        } else {
            if (problem?.answer is SubjectiveAnswer) {
                ViewType.SubjectiveType.value
            } else {
                ViewType.AnswerKeyType.value
            }
        }
    }

    /**
     * Options are counted from the first option row, so the title row is subtracted when a
     * question exists: with a question, position 3 binds option index 2.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder) {
            is AnswerItemHolder -> bindChooseItem(viewHolder, position - if (problem?.question != null) 1 else 0)
            is TitleHolder -> bindTitle(viewHolder)
            is AnswerKeyHolder -> bindAnswerKey(viewHolder)
            is SubjectiveHolder -> bindSubjectiveAnswer(viewHolder)
            is SubjectiveKeyHolder -> bindSubjectiveKey(viewHolder)
            else -> throw IllegalArgumentException()
        }
    }

    /**
     * Does nothing unless the key is a SubjectiveProblemKey, and always shows the user's score in
     * that case.
     */
    private fun bindSubjectiveKey(viewHolder: SubjectiveKeyHolder) {
        val key = problem?.key as? SubjectiveProblemKey
        if (key != null) {
            val view = viewHolder.view
            view.userScore = key.userScore

            // The correct answer and the analysis are shown together only when analysis is
            // non-null, and a null correct answer is shown as empty text. Without analysis, both
            // are hidden.
            if (key.analysis != null) {
                view.correctAnswer = key.correctAnswer ?: ""
                view.answerAnalysis = key.analysis
                view.answerAnalysisVisibility = View.VISIBLE
                view.correctAnswerVisibility = View.VISIBLE
            } else {
                view.answerAnalysisVisibility = View.GONE
                view.correctAnswerVisibility = View.GONE
            }
        }
    }

    /**
     * Clears the recycled holder, then picks one of two modes. A SubjectiveProblemKey with
     * analysis gives a read-only view of the submitted answer; any other key gives an editable
     * field that reports changes.
     */
    private fun bindSubjectiveAnswer(viewHolder: SubjectiveHolder) {
        viewHolder.clear()
        val answerView = viewHolder.answerView
        val editText = answerView.answerEditTextView
        val problemKey = problem?.key
        if (problemKey is SubjectiveProblemKey && problemKey.hasAnalysis()) {
            // Lets the field grow to fit the submitted text. The hint appears when userAnswer is
            // null or empty, and turning off focus stops editing.
            val params = editText.layoutParams
            params.height = RecyclerView.LayoutParams.WRAP_CONTENT
            editText.layoutParams = params
            editText.hint = "此题未作答"
            val key = problem!!.key as? SubjectiveProblemKey
            editText.setText(key?.userAnswer)
            editText.isFocusable = false
            editText.isCursorVisible = false
        } else {
            // Keeps the parent from intercepting touches while the answer field is being touched
            editText.setOnTouchListener { view, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> view.parent.requestDisallowInterceptTouchEvent(true)
                    MotionEvent.ACTION_UP -> view.parent.requestDisallowInterceptTouchEvent(false)
                }
                // Returning false leaves the event to the edit text itself, so its own focus and
                // cursor handling still run.
                false
            }
            editText.isCursorVisible = true
            val answer = problem?.answer as? SubjectiveAnswer
            // The stored answer is filled in before the watcher is attached, so restoring it does
            // not call subjectiveListener.
            answer?.let {
                it.item?.apply {
                    userAnswer?.let {
                        editText.setText(it)
                    }
                }
                val textWatcher = object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        subjectiveListener?.invoke(viewHolder, answer, s?.toString())
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }
                }
                // The watcher is kept in the tag so that clear can remove it on the next bind of
                // this holder.
                editText.addTextChangedListener(textWatcher)
                editText.tag = textWatcher
            }
        }
    }

    /**
     * Returns quietly without a key and only logs for keys that are not ChooseProblemKey, leaving
     * the holder as it was last bound.
     */
    protected fun bindAnswerKey(
            viewHolder: AnswerKeyHolder) {
        val key = problem?.key ?: return
        if (key !is ChooseProblemKey) {
            LogUtils.error(this.javaClass.simpleName, "现不支持非选择题以外的题目")
            return
        }
        viewHolder.setRight(key.isCorrect)
        val items = key.rightAnswerItems
        var content: String? = null
        // Each displayName is followed by a space, so options A and C give "A C " with a trailing
        // space. A null list leaves the key text null.
        items?.let {
            val sb = StringBuilder()
            for (item in it) {
                sb.append(item.displayName + " ")
            }
            content = sb.toString()
        }
        viewHolder.setAnswerKey(content)
        viewHolder.setRightAnswerDescription(key.analysis)
    }

    /**
     * Rewrites the title, score and type only when the view's current question differs from the
     * problem's, so binding the same question again leaves the views untouched. The score is
     * truncated to an integer and followed by a unit character, and a null score gives "null"
     * before it.
     */
    protected fun bindTitle(viewHolder: TitleHolder) {
        val questionView = viewHolder.view.problemView
        if (questionView != problem?.question) {
            viewHolder.view.problemView = problem?.question
            viewHolder.view.problemScoreView = "${problem?.score?.toInt()}分"
            viewHolder.view.problemTypeView = problem?.name
        }
    }

    /**
     * position is the option index that onBindViewHolder has already offset. A null problem or a
     * non-choose answer only logs a warning and leaves the holder as it was last bound.
     */
    protected fun bindChooseItem(
            viewHolder: AnswerItemHolder, position: Int) {
        val problem = problem ?: run {
            LogUtils.warn(ProblemAdapter::class.java.simpleName, "Problem对象为空")
            return
        }
        val answer = problem.answer
        if (answer !is ChooseProblemAnswer) {
            LogUtils.warn(ProblemAdapter::class.java.simpleName, "现在不支持选择题以外的题目")
            return
        }
        // The index comes from getItemCount's own option count, so it stays in range while
        // allItems does not change between counting and binding.
        val data = answer.allItems[position]
        viewHolder.indexStr = data.displayName
        viewHolder.setDescription(data.description)
        viewHolder.setImageView(data.imglist)
        // The listener captures this bind's data and index and replaces the one from any earlier
        // bind of the recycled view.
        viewHolder.setClickListener(View.OnClickListener { dispatchItemClick(viewHolder, data, position) })
        // The subclass decides the checked state through isItemChecked on every bind, so it must
        // reflect the current problem.
        val checked = isItemChecked(data, problem)
        viewHolder.view.setChecked(checked)
        viewHolder.view.findViewById<AppCompatTextView>(R.id.lookLarge).setOnClickListener {
            // Double quotes are removed from the image list string before preview, and nothing
            // happens when the list is null.
            data.imglist?.let { imgList ->
                ImagePickerController.previewImage(it.context, imgList.replace("\"", ""))
            }
        }

        // Sets the same image list on the view again.
        viewHolder.view.findViewById<AppCompatTextView>(R.id.resetImg).setOnClickListener {
            viewHolder.setImageView(data.imglist)

        }
    }

    /**
     * Passes option taps to itemClickListener and does nothing when no listener is set.
     */
    protected fun dispatchItemClick(holder: AnswerItemHolder, data: Answer.Item, position: Int) {
        itemClickListener?.invoke(holder, data, position)
    }

    /**
     * Decides for each option whether it is drawn checked, using the current problem;
     * bindChooseItem calls it on every bind of an option row.
     */
    abstract fun isItemChecked(item: ChooseProblemAnswer.ChooseItem, problem: Problem): Boolean
}
