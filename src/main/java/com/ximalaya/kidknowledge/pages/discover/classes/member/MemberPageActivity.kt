/*
 * Shows one member's profile page. onCreate passes the user_id extra to the presenter and calls
 * refresh. The presenter then calls back showMemberInfo and showClassContent, which read the
 * loaded beans back through the presenter's getters. onClick routes taps on the back button, the
 * department arrow and the avatar. Recent items fill up to three ClassContentView slots: a course
 * opens through a view intent, and a book starts playback.
 */
package com.ximalaya.kidknowledge.pages.discover.classes.member

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.bean.book.BookBean
import com.ximalaya.kidknowledge.bean.course.CourseBean
import com.ximalaya.kidknowledge.pages.common.BaseStatusFragment
import com.ximalaya.kidknowledge.utils.ImagePickerController
import com.ximalaya.kidknowledge.utils.PlaybackHelper
import com.ximalaya.kidknowledge.utils.ThreadPoolHelper
import com.ximalaya.kidknowledge.widgets.BlurUtils
import com.ximalaya.kidknowledge.widgets.ClassContentView
import com.ximalaya.kidknowledge.widgets.ToastUtils
import com.ximalaya.kidknowledge.widgets.ToolBarWrap

class MemberPageActivity : BaseLoaderActivity2(), View.OnClickListener, MemberPageContract.View2 {

    companion object {
        const val pageName = "member_page"
    }

    /**
     * The presenter keeps a reference to this activity as its view; userId must be set before
     * refresh is called.
     */
    private val presenter = MemberPagePresenter(this)
    /**
     * 用户所在公司部门是否处于收起状态
     */
    private var deptCollapsed = true
    /**
     * Assigned in showMemberInfo, so it stays null until profile data arrives, and toggleDept then
     * changes no text.
     */
    private var deptView: TextView? = null
    /**
     * Made visible and clickable only when the member has more than one department.
     */
    private var moreDebtView: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives -1, which is not null, so fetchData still sends its requests with
        // that id.
        presenter.userId = intent.getLongExtra("user_id", -1)
        setBack(true)
        setContentView(R.layout.activity_member_page)
        // getCustomToolBar creates the toolbar wrapper on first use, so this call also installs
        // the custom toolbar layout.
        getCustomToolBar().setTitle("")
        presenter.refresh()
    }

    /**
     * Wraps the layout toolbar once and caches it in mToolBar; the back icon's click goes to
     * onClick's iv_back branch.
     */
    override fun getCustomToolBar(): ToolBarWrap {
        if (mToolBar == null) {
            val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
            mToolBar = ToolBarWrap(toolbar, this, R.layout.layout_member_page_toolbar)
            mToolBar.view.findViewById<View>(R.id.iv_back).setOnClickListener(this)
        }
        return mToolBar as ToolBarWrap
    }

    override fun showNetworkError() {
        ToastUtils.failToast(this, "网络异常，请稍后再试", 0)
    }

    @SuppressLint("SetTextI18n")
    override fun showMemberInfo() {
        // If no profile has been stored yet, the apply block is skipped and no view changes.
        val info = presenter.getMemberPageBean()
        info?.apply {
            findViewById<TextView>(R.id.tvName).text = userVo?.nickname
            findViewById<TextView>(R.id.tvRemark).text = userVo?.remark
            // Integer division truncates: 150 becomes "2", 59 becomes "0", and a null value shows
            // "0".
            findViewById<TextView>(R.id.tvStudyDuration).text = ((monthStudyTime ?: 0) / 60).toString()

            findViewById<TextView>(R.id.tvLearntBook).apply {
                text = "$learntBookCount"
            }

            findViewById<TextView>(R.id.tvCourseCount).apply {
                text = "$learntCourseCount"
            }

            // Only the first department is shown at first, which matches deptCollapsed starting as
            // true.
            deptView = findViewById<TextView>(R.id.tvDept)?.apply {
                text = firstDebtInfo
            }

            moreDebtView = findViewById<ImageView>(R.id.ivMoreDebt)
            // For example, two departments make the arrow visible; with zero or one, it keeps its
            // layout visibility and has no listener.
            if ((presenter.getMemberPageBean()?.userVo?.depts?.size ?: 0) > 1) {
                moreDebtView?.visibility = View.VISIBLE
                moreDebtView?.setOnClickListener(this@MemberPageActivity)
            }

            // Gender code 1 and 2 pick their own icons; any other value, including null, falls to
            // the default icon.
            val genderRes: Int =
                when (userVo?.gender) {
                    1 -> {
                        R.drawable.icon_gender_man
                    }
                    2 -> {
                        R.drawable.icon_gender_woman
                    }
                    else -> {
                        R.drawable.icon_gender_dt
                    }
                }

            // Glide refuses to start a load for a destroyed activity, so each load here is
            // guarded.
            if (!isDestroyed) {
                Glide.with(this@MemberPageActivity)
                    .load(genderRes)
                    .apply(RequestOptions().placeholder(R.color.color_E3E4E4))
                    .into(findViewById<ImageView>(R.id.ivGender))
            }

            val ivAvatar = findViewById<ImageView>(R.id.ivAvatar)

            if (!isDestroyed) {
                Glide.with(this@MemberPageActivity)
                    .load(userVo?.avatar)
                    .apply(RequestOptions().placeholder(R.drawable.icon_default_avatar))
                    .into(ivAvatar)
            }


            ivAvatar.setOnClickListener(this@MemberPageActivity)


            // The same avatar is loaded a second time as a Bitmap so it can be blurred for the
            // background image view.
            if (!isDestroyed) {
                Glide.with(this@MemberPageActivity)
                    .asBitmap()
                    .load(userVo?.avatar)
                    .apply(RequestOptions().placeholder(R.color.color_E3E4E4))
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            // Blurring runs on the thread pool to keep it off the main thread; the
                            // result is posted back with runOnUiThread because views may only be
                            // touched there.
                            ThreadPoolHelper.getInstance().execute(Runnable { // 模糊头像后回到主线程显示
                                val bitmap = BlurUtils.stackBlur(MainApplication.getInstance(), resource, 20, 40)

                                runOnUiThread {
                                    findViewById<ImageView>(R.id.ivAvatarBlurry).setImageBitmap(
                                        bitmap
                                    )
                                }
                            })
                        }
                    })
            }
        }
    }


    /**
     * A null view or an unmatched id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> super.onBackPressed()
            R.id.ivMoreDebt -> {
                toggleDept()
            }
            R.id.ivAvatar -> {
                previewAvatar()
            }
        }
    }

    /**
     * With no avatar URL, no preview opens.
     */
    private fun previewAvatar() {
        val url = presenter.getMemberPageBean()?.userVo?.avatar
        url?.apply {
            ImagePickerController.previewImage(this@MemberPageActivity, this)
        }
    }

    /**
     * 切换公司部门
     */
    private fun toggleDept() {
        if (deptCollapsed) {
            // 展开
            val deptList = presenter.getMemberPageBean()?.getAllDebtInfo()

            // Entries are joined with "\r\n" and no trailing break: ["A","B","C"] becomes
            // "A\r\nB\r\nC". A null or empty list leaves the text as it was, but the arrow icon
            // still switches.
            if (deptList?.isNotEmpty() == true) {
                var text = ""
                for (i in deptList.indices) {
                    val info = deptList[i]
                    text += if (i == deptList.size - 1) {
                        info
                    } else {
                        info + "\r\n"
                    }
                }
                deptView?.text = text
            }

            moreDebtView?.let {
                Glide.with(this@MemberPageActivity)
                    .load(R.drawable.icon_member_less_dept)
                    .into(it)
            }
        } else {
            // 收起
            moreDebtView?.let {
                Glide.with(this@MemberPageActivity)
                    .load(R.drawable.icon_member_more_dept)
                    .into(it)
            }
            // Collapsing restores the single first-department text that showMemberInfo set.
            deptView?.text = presenter.getMemberPageBean()?.firstDebtInfo
        }
        // The flag flips after either branch, so each tap alternates between expanded and
        // collapsed.
        deptCollapsed = !deptCollapsed
    }

    /**
     * Slots are filled in order from dataList. A list of 1 to 3 items binds that many slots and
     * hides the rest with INVISIBLE, so the layout keeps their space.
     */
    override fun showClassContent() {
        val firstContent = findViewById<ClassContentView>(R.id.first_content)
        val secondContent = findViewById<ClassContentView>(R.id.second_content)
        val thirdContent = findViewById<ClassContentView>(R.id.third_content)

        val list = presenter.getListLessonData()
        // A null feed and an empty list both get the same empty-state fragment.
        if (list == null || list.dataList.isEmpty()) {
            showEmptyContent(firstContent, secondContent, thirdContent)
        } else {
            when (list.dataList.size) {
                0 -> {
                    showEmptyContent(firstContent, secondContent, thirdContent)
                }
                1 -> {
                    bindContent(list.dataList[0], firstContent)
                    secondContent.visibility = View.INVISIBLE
                    thirdContent.visibility = View.INVISIBLE
                }
                2 -> {
                    bindContent(list.dataList[0], firstContent)
                    bindContent(list.dataList[1], secondContent)
                    thirdContent.visibility = View.INVISIBLE
                }
                3 -> {
                    bindContent(list.dataList[0], firstContent)
                    bindContent(list.dataList[1], secondContent)
                    bindContent(list.dataList[2], thirdContent)
                }
            }
        }
    }

    /**
     * Hides all three slots and puts a status fragment with the no-content layout into
     * frameClassContent.
     */
    private fun showEmptyContent(
        firstContent: ClassContentView,
        secondContent: ClassContentView,
        thirdContent: ClassContentView
    ) {
        firstContent.visibility = View.INVISIBLE
        secondContent.visibility = View.INVISIBLE
        thirdContent.visibility = View.INVISIBLE
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.frameClassContent,
                BaseStatusFragment.newInstance(R.layout.fragment_none_class_content)
            ).commit()
    }

    /**
     * content is typed Any?, so only CourseBean and BookBean are handled; any other value leaves
     * the view untouched.
     */
    private fun bindContent(content: Any?, view: ClassContentView) {
        if (content is CourseBean) {
            view.setTitle(content.title)
            if (!isDestroyed) {
                Glide.with(this@MemberPageActivity)
                    .load(content.smallCover)
                    .into(view.getCoverView())
                // Only mediaType 2 gets the icon_video_sub badge; other values leave the type view
                // as it is.
                if (content.mediaType == 2) {
                    Glide.with(this@MemberPageActivity)
                        .load(R.drawable.icon_video_sub)
                        .into(view.getTypeView())
                }
            }
            // The click listener is set even when the activity is destroyed and the cover load was
            // skipped.
            view.setOnClickListener {
                openCourseAlbum(content)
            }
        } else if (content is BookBean) {
            view.setTitle(content.title)
            if (!isDestroyed) {
                Glide.with(this)
                    .load(content.smallCover)
                    .into(view.getCoverView())
            }
            view.setOnClickListener {
                openAudioDetail(content)
            }
        }
    }

    /**
     * Opens the course album screen through a view intent on a custom-scheme URI, passing the
     * course id as an extra.
     */
    private fun openCourseAlbum(bean: CourseBean) {
        val intent = Intent().apply {
            action = Intent.ACTION_VIEW
            data = Uri.parse("bily://course_album")
            putExtra("courseId", bean.courseId)
        }
        startActivity(intent)
    }

    /**
     * Playback gets a one-item list and start index 0, which matches the totalCount extra of 1.
     */
    private fun openAudioDetail(bean: BookBean) {
        val intent = Intent().apply {
            action = Intent.ACTION_VIEW
            data = Uri.parse("bily://audio_detail")
            putExtra("from", 1003)
            putExtra("audioType", 1001)
            putExtra("title", bean.title)
            putExtra("bookId", bean.bookId)
            putExtra("totalCount", 1)
        }
        val audios = arrayListOf<BookBean>()
        audios.add(bean)
        PlaybackHelper.playBooks(this, intent, audios, 0)
    }
}
