/*
 * Shows a horizontal list of training tasks and exams, loaded by a StudyTrainPresenterImpl and
 * rendered through a MultiTypeAdapter. onCreateView creates the presenter, inflates the views and
 * registers one binder per item class. onActivityCreated and refresh call loadData, and results
 * come back through onDataLoaded, the contract's view callback, which may append marker items
 * before handing the list to the adapter. Taps return through onItemClick, onContentChanged and
 * the binders' lambdas, and each opens another page by intent; exams go through openExam. callback
 * and subscribeManager are set from outside and hear about section visibility and finished loads.
 */
package com.ximalaya.kidknowledge.pages.train.study

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseLoaderFragment2
import com.ximalaya.kidknowledge.bean.exam.ExamBean
import com.ximalaya.kidknowledge.bean.train.studytrain.StudyTrainBean
import com.ximalaya.kidknowledge.bean.train.studytrain.StudyTrainContentBean
import com.ximalaya.kidknowledge.pages.common.binder.OnItemClickListener
import com.ximalaya.kidknowledge.pages.exam.detail.ExamDetailActivity
import com.ximalaya.kidknowledge.pages.exam.result.ExamResultActivity
import com.ximalaya.kidknowledge.pages.study.subscribe.PageRefreshListener
import com.ximalaya.kidknowledge.pages.train.examlist.ExamListAdapter
import com.ximalaya.kidknowledge.pages.train.examlist.Exam
import com.ximalaya.kidknowledge.track.TrackConverter
import com.ximalaya.kidknowledge.utils.PlaybackHelper
import com.ximalaya.kidknowledge.widgets.ToastUtils
import me.drakeet.multitype.MultiTypeAdapter

class StudyTrainFragment : BaseLoaderFragment2(), View.OnClickListener, OnItemClickListener, StudyContentListener,
    StudyTrainContract.StudyTrainView {
  var callback: StudyActionListener? = null
  private var allTaskView: TextView? = null
  private var trainRecyclerView: RecyclerView? = null
  private var adapter: MultiTypeAdapter? = null
  private var presenter: StudyTrainContract.StudyTrainPresenter? = null
  var subscribeManager: PageRefreshListener? = null
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // The presenter is created before any view exists and receives this fragment as its view.
    presenter = StudyTrainPresenterImpl(this)
    val view = inflater.inflate(R.layout.fragment_study_train, container, false)

    allTaskView = view.findViewById(R.id.tvAllTask)
    allTaskView?.setOnClickListener(this)

    trainRecyclerView = view.findViewById(R.id.ryTrain)
    adapter = MultiTypeAdapter()

    val manager = LinearLayoutManager(context)
    manager.orientation = LinearLayoutManager.HORIZONTAL

    trainRecyclerView?.adapter = adapter
    trainRecyclerView?.layoutManager = manager

    // This cast throws if the fragment has no host activity; the train and exam binders need a
    // non-null Activity.
    val activity = activity as Activity

    StudyTrainBinder(activity).apply {
      // The fragment serves as both the item-click listener and clickListener, so taps on train
      // rows come back to it.
      setOnItemClickListener(this@StudyTrainFragment)
      clickListener = this@StudyTrainFragment
      adapter?.register(StudyTrainBean::class.java, this)
    }

    adapter?.register(StudyPageMarkerB::class.java, StudyTrainNoneBinder(context))
    adapter?.register(StudyTrainPlaceholder::class.java, UnsupportedTypeBinder(context))

    //register exam binder
    ExamListAdapter(activity).apply {
      itemClickListener = {
        openExam(it.userExamResult, it.userExamId, it.examId)
      }
      adapter?.register(Exam::class.java, this)
    }

    //共用"更多"的显示
    MoreTaskBinder(context).apply {
      itemClickListener = {
        //添加'更多'的跳转
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://Train"))
        startActivity(intent)
      }
      adapter?.register(StudyPageMarkerA::class.java, this)
    }

    //考试binder
    com.ximalaya.kidknowledge.pages.train.study.ExamListAdapter(activity).apply {
      onItemClickListener = {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://common_web"))
        intent.putExtra("url", it.linkUrl)
        startActivity(intent)
      }
      adapter?.register(ExamBean::class.java, this)
    }
    return view
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // Loading starts here, after onCreateView has created the adapter and allTaskView that
    // onDataLoaded writes to.
    presenter?.loadData()
  }

  /**
   * A null or empty list calls hideTrainSection and binds nothing. A single item gets a
   * StudyPageMarkerB appended. showTrainSection fires only while the fragment is not added.
   */
  override fun onDataLoaded() {
    reportLoadFinished()
    val list = presenter?.trainExamList
    if (list == null) {
      callback?.hideTrainSection()
      return
    }
    when (list.size) {
      0 -> {
        callback?.hideTrainSection()
      }
      1 -> {
        list.add(StudyPageMarkerB())
        if (!isAdded) {
          callback?.showTrainSection()
        }
      }
      else -> {
        if (!isAdded) {
          callback?.showTrainSection()
        }
      }
    }
    // When the fragment is not added, processing stops here: no "more" marker is appended, the
    // label is left unchanged and the adapter is not updated.
    if (!isAdded) return

    //总数是否超过最大显示数量
    val total = presenter?.totalCount
    // More than 3 tasks in total (for example 5) appends a StudyPageMarkerA. A null total counts as 0
    // and the label shows only "全部任务".
    if ((total ?: 0) > 3) {
      list.add(StudyPageMarkerA())
    }
    // For example, a total of 5 gives "全部任务5".
    allTaskView?.text = "全部任务${total ?: ""}"

    // The adapter picks each item's binder by its class, so the appended markers render through
    // StudyTrainNoneBinder and MoreTaskBinder.
    adapter?.items = list
    adapter?.notifyDataSetChanged()
  }

  override fun onClick(v: View?) {
    if (v?.id == R.id.tvAllTask) {
      openTrainPage()
    }
  }

  private fun openTrainPage() {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("bily://Train")))
  }

  override fun onItemClick(view: View?, position: Int) {
    val items = adapter?.items
    items?.let {
      // Items are looked up by position in the adapter's current list. Taps on any class other
      // than StudyTrainBean or Exam are ignored.
      when (it[position]) {
        is StudyTrainBean -> {
          val trainId = (it[position] as StudyTrainBean).trainId ?: return
          // A null trainId, or one of -1 or below such as -1, opens nothing.
          if (trainId <= -1) return
          val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://train_detail"))
          (it[position] as StudyTrainBean).trainId?.let { id ->
            intent.putExtra("trainId", id)
            startActivity(intent)
          }
        }
        is Exam -> {
          val bean = (it[position] as Exam)
          openExam(bean.userExamResult, bean.userExamId, bean.examId)
        }
      }
    }
  }

  /**
   * A null bean has a null type and falls to the toast branch, as does any type other than 1, 2
   * and 9.
   */
  override fun onContentChanged(bean: StudyTrainContentBean?) {
    val item = bean?.item
    when (bean?.type) {
      1 -> {
        item?.courseId?.let {
          val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"))
          intent.putExtra("courseId", it)
          startActivity(intent)
        }
      }
      2 -> {
        // Type 2 needs a bookId. It opens the audio page and, when the item converts to a track,
        // also starts playing that single track from index 0.
        item?.bookId?.let { bookId ->
          if (item != null) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bily://audio_detail"))
            intent.putExtra("from", 1003)
            intent.putExtra("audioType", 1001)
            intent.putExtra("title", item.title)
            intent.putExtra("bookId", bookId)
            intent.putExtra("totalCount", 1)
            activity?.startActivity(intent)

            TrackConverter.studyTrainContentToTrack(item)?.let { track ->
              PlaybackHelper.playTracks(arrayListOf(track), 0, true)
            }
          }
        }
      }

      9 -> {
        if (item != null) {
          // Type 9 passes the item's exam fields to openExam, the same path used by exam rows.
          openExam(item.userExamResult, item.userExamId, item.examId)
        }
      }
      else -> {
        context?.let { ToastUtils.messageToast(it, "当前版本不支持该任务类型", Toast.LENGTH_LONG) }
      }
    }
  }

  /**
   * Results 1, 2 and 5 open ExamResultActivity with userExamId. Result 3 opens ExamDetailActivity
   * with examId. Any other value, null included, opens nothing. requireActivity throws if the
   * fragment is detached.
   */
  private fun openExam(userExamResult: Int?, userExamId: Long?, examId: Long?) {
    when (userExamResult) {
      1, 5, 2 -> {
        val intent = Intent(requireActivity(), ExamResultActivity::class.java)
        intent.putExtra("extra_long_user_exam_id", userExamId)
        requireActivity().startActivity(intent)
      }
      3 -> {
        val intent = Intent(requireActivity(), ExamDetailActivity::class.java)
        intent.putExtra("extra_long_exam_id", examId)
        requireActivity().startActivity(intent)
      }
    }
  }

  /**
   * Reloads through the presenter; the result arrives in onDataLoaded, the same as the first load.
   */
  fun refresh() {
    presenter?.loadData()
  }

  override val lifecycleProvider: LifecycleOwner
    get() {
    return this
  }

  /**
   * This only reports the finished load to subscribeManager. onDataLoaded calls it before
   * binding.
   */
  override fun reportLoadFinished() {
    subscribeManager?.onTrainLoadFinished()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
