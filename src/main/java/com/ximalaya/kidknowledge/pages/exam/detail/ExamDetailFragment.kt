/*
 * Shows an exam's details and lets the user start it. onCreateView inflates the layout through
 * ExamViewHolderFactory. onViewCreated subscribes two observers to the activity-scoped
 * ExamDetailViewModel: one watches the status string and an ExamDetailBinder watches the Exam. The
 * binder fills the header, the description rows and the bottom button, and wires the button to
 * open ExamProblemActivity with the exam id, gated on the exam's open condition and its linked
 * training. Both observers write the bottom button, so whichever fires last decides its text and
 * enabled state.
 */
package com.ximalaya.kidknowledge.pages.exam.detail

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.exam.Exam
import com.ximalaya.kidknowledge.pages.exam.ExamViewModelBase
import com.ximalaya.kidknowledge.pages.exam.problem.ExamProblemActivity
import com.ximalaya.kidknowledge.pages.train.detail.TrainDetailActivity
import com.ximalaya.kidknowledge.utils.lazy.SoftReferenceCache
import com.ximalaya.kidknowledge.views.EndAligmentTitleInfoView
import com.ximalaya.kidknowledge.views.exam.ExamInnerDescriptionView

class ExamDetailFragment : Fragment() {

    /**
     * Holds the cache that produces the root view; it is replaced on every onCreateView.
     */
    private var viewHolder: SoftReferenceCache<View>? = null

    // The view model is shared with the hosting activity.
    private val viewModel: ExamDetailViewModel?
        get() {
            val activity = activity
            // ViewModelProviders.of(activity) returns one instance for the activity's lifetime,
            // and the getter yields null while the fragment is detached, so every caller goes
            // through safe calls.
            return if (activity != null) ViewModelProviders.of(activity).get(ExamDetailViewModel::class.java) else null
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        viewHolder = ExamViewHolderFactory(inflater, container)

        return viewHolder?.get()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The lookup runs once into a local; if the fragment is detached, neither observer is
        // registered and the layout stays as inflated.
        val viewModel = viewModel

        // The fragment is the lifecycle owner, so LiveData removes both observers once it is
        // destroyed.
        viewModel?.status?.observe(this, object : Observer<String> {
            override fun onChanged(status: String?) {
                updateStatus(status)
            }

            private fun updateStatus(status: String?) {
                // A null status means no error, so the button is enabled with the start label; any
                // non-null string, whatever its content, disables it with a load-error label.
                if (null == status) {
                    requireView().findViewById<AppCompatButton>(R.id.buttonBottom).isEnabled = true
                    requireView().findViewById<AppCompatButton>(R.id.buttonBottom).text = "开始考试"
                } else {
                    requireView().findViewById<AppCompatButton>(R.id.buttonBottom).isEnabled = false
                    requireView().findViewById<AppCompatButton>(R.id.buttonBottom).text = "加载错误"
                }
            }
        } as Observer<String>)

        // The binder returns early on a null Exam, so the fields keep their previous content until
        // a non-null value arrives.
        viewModel?.examLiveData?.observe(this, ExamDetailBinder<Any>())
    }

    /**
     * Builds and immediately shows a confirmation that warns that leaving mid-exam submits
     * automatically; the positive button runs StartExamClickListener and the negative one only
     * closes the dialog.
     */
    private fun createStartExamDialog(activity: FragmentActivity, exam: Exam): AlertDialog {
        return AlertDialog.Builder(activity)
            .setTitle("确认")
            .setMessage("若途中退出考试，系统将自动交卷")
            .setPositiveButton("开始考试", StartExamClickListener(activity, exam))
            .setNegativeButton("取消", CancelClickListener.CANCEL_LISTENER)
            .show()
    }

    internal class StartExamClickListener(private val activity: FragmentActivity, private val exam: Exam) :
        DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            // The dialog closes before navigating, and the host activity is finished after the
            // launch, so back does not return to the detail page.
            dialog.cancel()
            val i = Intent(activity, ExamProblemActivity::class.java)
            // Every launch point in this file passes the id under this same key.
            i.putExtra("extra_long_exam_id", exam.id)
            activity.startActivity(i)
            activity.finish()
        }
    }

    internal class CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.cancel()
        }

        companion object {

            /**
             * Stateless, so one shared instance serves every dialog.
             */
            val CANCEL_LISTENER = CancelClickListener()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs on each Exam emission and rewrites every field; the bottom button's listener and the
     * training group's visibility are set in both branches, so a later Exam replaces what an
     * earlier one set there.
     */
    internal inner class ExamDetailBinder<T> : Observer<Exam> {

        override fun onChanged(exam: Exam?) {
            if (null == exam) {
                return
            }

            requireView().findViewById<AppCompatTextView>(R.id.textViewHeader).text = exam.name

            // A null duration shows the unknown label, 0 shows the no-limit label, and any other
            // value is whole minutes by integer division, so 150 seconds gives 2分钟 and 59 gives
            // 0分钟.
            requireView().findViewById<ExamInnerDescriptionView>(R.id.examInnerDescriptionViewExamDuration).getDescriptionView().text = if (exam.durationSec?.toInt() == null) {
                "未知"
            } else {
                exam.durationSec?.toInt()?.let {
                    if (it == 0) {
                        "不限时"
                    } else {
                        (it / 60).toString() + "分钟"
                    }
                }
            }
            // The count is printed as-is with the question suffix, so 20 gives 20题.
            requireView().findViewById<ExamInnerDescriptionView>(R.id.examInnerDescriptionViewNumOfProblems).getDescriptionView().text = if (exam.problemsCount == null) {
                "未知"
            } else {
                exam.problemsCount.toString() + "题"
            }
            requireView().findViewById<ExamInnerDescriptionView>(R.id.examInnerDescriptionViewPassScore).getDescriptionView().text = if (exam.passScore == null) {
                "未知"
            } else {
                // The score goes through toInt before printing, so any fractional part is dropped;
                // the total score below follows the same rule.
                exam.passScore?.toInt().toString() + "分"
            }
            requireView().findViewById<ExamInnerDescriptionView>(R.id.examInnerDescriptionViewExamTotalScore).getDescriptionView().text = if (exam.totalScore == null) {
                "未知"
            } else {
                exam.totalScore?.toInt().toString() + "分"
            }
            requireView().findViewById<EndAligmentTitleInfoView>(R.id.endAligmentTitleInfoViewAvailableTime).descriptionView.text = ExamViewModelBase.AvailableTimeFormatter.formatExamTime(exam)
            requireView().findViewById<EndAligmentTitleInfoView>(R.id.endAligmentTitleInfoViewProblemType).descriptionView.text = exam.containedProblemDes
            // Only a retry count of exactly 0 reads as not supported; null and every other value
            // read as supported.
            requireView().findViewById<EndAligmentTitleInfoView>(R.id.endAligmentTitleInfoViewCanRetry).descriptionView.text = if (exam.retryTime != null && exam.retryTime == 0) {
                "不支持"
            } else {
                "支持"
            }

            // takePartInStatus.can chooses between an enabled start button and a disabled button
            // that shows the deny reason.
            if (exam.takePartInStatus.can) {
                requireView().findViewById<AppCompatButton>(R.id.buttonBottom).isEnabled = true
                requireView().findViewById<AppCompatButton>(R.id.buttonBottom).text = "开始考试"
                requireView().findViewById<AppCompatButton>(R.id.buttonBottom).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val activity = activity
                        if (activity != null) {
                            val examOpenCondition = exam.examOpenCondition
                            // Only examOpenCondition 1 is gated on the linked training; null, 0
                            // and every other value start the exam directly.
                            if (examOpenCondition == null || examOpenCondition != 0) {
                                // Condition 1: the linked training has to be completed first
                                if (examOpenCondition != null && examOpenCondition == 1) {
                                    // A missing linked training makes this false, so condition 1
                                    // with no training always shows the reminder dialog.
                                    if (exam.linkedTraining?.completed == true) {
                                        val i = Intent(activity, ExamProblemActivity::class.java)
                                        i.putExtra("extra_long_exam_id", exam.id)
                                        activity.startActivity(i)
                                        activity.finish()
                                    } else {
                                        AlertDialog.Builder(activity)
                                            .setMessage("请先完成课程学习，再参与考试")
                                            .setPositiveButton("确定", DismissClickListener.DISMISS_LISTENER)
                                            .show()
                                    }
                                } else {
                                    val i = Intent(activity, ExamProblemActivity::class.java)
                                    i.putExtra("extra_long_exam_id", exam.id)
                                    activity.startActivity(i)
                                    activity.finish()
                                }
                            } else {
                                val i = Intent(activity, ExamProblemActivity::class.java)
                                i.putExtra("extra_long_exam_id", exam.id)
                                activity.startActivity(i)
                                activity.finish()
                            }


                        }
                    }
                })
            } else {
                val denyReason = exam.takePartInStatus.canNotReason

                val disableText: String
                // A null or whitespace-only reason falls back to the generic message; otherwise
                // the reason is shown untrimmed.
                if (null == denyReason || denyReason.trim().isEmpty()) {
                    disableText = "不能参加此考试"
                } else {
                    disableText = denyReason
                }
                requireView().findViewById<AppCompatButton>(R.id.buttonBottom).isEnabled = false
                requireView().findViewById<AppCompatButton>(R.id.buttonBottom).text = disableText
                // Removes any start listener left by an earlier emission that allowed entry.
                requireView().findViewById<AppCompatButton>(R.id.buttonBottom).setOnClickListener(null)
            }

            if (exam.linkedTraining == null) {
                // With no linked training, the whole group is hidden and its title and click
                // listener are cleared.
                requireView().findViewById<Group>(R.id.groupLinkedTraining).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.linearLayoutTraining).setOnClickListener(null)
                requireView().findViewById<TextView>(R.id.textViewTrainingTitle).text = null
            } else {
                requireView().findViewById<TextView>(R.id.textViewTrainingTitle).text = exam.linkedTraining?.title
                requireView().findViewById<Group>(R.id.groupLinkedTraining).visibility = View.VISIBLE
                val trainingId = exam.linkedTraining?.id
                val activity = activity
                // Without a training id, or while detached, the row stays visible but no new
                // listener is set.
                if (trainingId != null && activity != null) {
                    requireView().findViewById<LinearLayout>(R.id.linearLayoutTraining)
                        .setOnClickListener(OpenTrainingClickListener(activity, trainingId, this@ExamDetailBinder))
                }

            }

        }

    }

    internal class OpenTrainingClickListener(
        private val activity: FragmentActivity,
        private val trainingId: Long,
        private val binder: ExamDetailBinder<*>
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            // Opens the training detail page, and unlike starting the exam, it leaves the host
            // activity running.
            TrainDetailActivity.startTrainDetail(activity, trainingId)

        }
    }

    internal class DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        companion object {

            /**
             * Stateless, so one shared instance serves every reminder dialog.
             */
            val DISMISS_LISTENER = DismissClickListener()
        }
    }

    internal class ExamViewHolderFactory(private val inflater: LayoutInflater, private val container: ViewGroup?) :
        SoftReferenceCache<View>() {

        override fun createValue(): View {
            return createView()
        }

        protected fun createView(): View {
            // Inflates without attaching to container, because the fragment framework adds the
            // returned root itself.
            return inflater.inflate(R.layout.activity_exam_detail, container, false)
        }

    }


}
