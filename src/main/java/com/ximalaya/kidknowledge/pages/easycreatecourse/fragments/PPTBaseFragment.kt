/*
 * Provides a base fragment for PPT screens that places a PPTPreviewView above a menu area supplied
 * by subclasses. onCreateView inflates the shared layout and inserts the view returned by
 * createMenuView into the menu container. onViewCreated then wires the preview's tap and
 * page-change callbacks: taps toggle the preview's instruction view together with the menu area,
 * and page changes update pageIndex and reach subclasses through onPageIndexChanged.
 * openPicturePreview launches the full-screen picture activity with the subclass's URLs, and
 * onActivityResult moves the preview to whichever page the user ended on there.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.pages.easycreatecourse.PPTPicturePreviewActivity
import com.ximalaya.kidknowledge.views.easycreatecourse.PPTPreviewView

/**
 * Desc PPT相关fragment的基类，包含PPT预览区域和菜单区域
 */
abstract class PPTBaseFragment : EasyCreateCourseBaseFragment() {

    companion object {
        /**
         * Request code that onActivityResult matches to pick up the page index returned from the
         * picture preview.
         */
        const val REQUEST_CODE_PREVIEW = 100
    }

    /**
     * 当前页码
     */
    var pageIndex: Int? = 0

    /**
     * 上方菜单栏是否显示
     */
    var menuVisible = true

    /**
     * Does nothing when the subclass returns null, returns an empty array, or the fragment has no
     * activity. The URLs and starting index go into one nested Bundle stored under a single extra,
     * and the chosen page comes back through onActivityResult.
     */
    protected fun openPicturePreview(currentPPTIndex: Int) {
        val urls = getPictureUrls() ?: return
        if (urls.isEmpty()) return
        activity?.let {
            val bundle = Bundle()
            bundle.putStringArray("KEY_PICTURE_URLS", urls)
            bundle.putInt("KEY_CURRENT_PPT_INDEX", currentPPTIndex)
            startActivityForResult(Intent(it, PPTPicturePreviewActivity::class.java)
                    .putExtra("KEY_PICTURE_BUNDLE_URLS", bundle), REQUEST_CODE_PREVIEW)
        }
    }

    /**
     * 提供给图片预览的图片地址
     */
    abstract fun getPictureUrls(): Array<String>?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The root is inflated without attaching, because onCreateView must return it for the
        // fragment to attach. The subclass menu is added only when both the menu view and a
        // ViewGroup root exist; otherwise the menu area stays empty.
        val contentView = inflater.inflate(R.layout.easy_create_course_fragment_ppt_base, container, false)
        val menuViewGroup = contentView as? ViewGroup
        val menuView = createMenuView(inflater, menuViewGroup)
        if (menuView != null && menuViewGroup != null) {
            val constraintLayoutAboutMenuArea = menuViewGroup.findViewById<ConstraintLayout>(R.id.constraintLayoutMenuArea)
            constraintLayoutAboutMenuArea?.addView(menuView)
        }
        return menuViewGroup
    }

    /**
     * 创建放入菜单区域的菜单视图
     */
    abstract fun createMenuView(inflater: LayoutInflater, container: ViewGroup?): View?

    /**
     * 控制菜单栏与说明栏的显示与隐藏
     */
    fun showMenu() {
        (findViewCached(R.id.pptPreviewView) as PPTPreviewView).fadeInControls(true)
        (findViewCached(R.id.constraintLayoutMenuArea) as ConstraintLayout).animate().apply {
            // Alpha is animated rather than visibility, so the menu stays laid out while it fades,
            // and menuVisible changes at once rather than when the animation ends.
            alpha(1f)
            start()
        }
        this.menuVisible = true
    }

    /**
     * 控制菜单栏与说明栏的显示与隐藏
     */
    fun hideMenu() {
        (findViewCached(R.id.pptPreviewView) as PPTPreviewView).fadeOutControls(true)
        (findViewCached(R.id.constraintLayoutMenuArea) as ConstraintLayout).animate().apply {
            alpha(0f)
            start()
        }
        this.menuVisible = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (findViewCached(R.id.pptPreviewView) as PPTPreviewView).onRecyclerViewPreviewClickListener = (View.OnClickListener {
            // menuVisible decides which way the toggle goes, so it has to match what showMenu or
            // hideMenu last applied.
            if (this.menuVisible) {
                hideMenu()
            } else {
                showMenu()
            }
        })

        (findViewCached(R.id.pptPreviewView) as PPTPreviewView).onCurrentPageIndexChangeListener = { oldPageIndex, newPageIndex ->
            this.pageIndex = newPageIndex
            onPageIndexChanged(oldPageIndex, this.pageIndex)
        }

        (findViewCached(R.id.pptPreviewView) as PPTPreviewView).onRecyclerViewPreviewClickListener = (View.OnClickListener {
            // 切换说明栏与菜单栏的显示隐藏
            val instructionViewVisible = (findViewCached(R.id.pptPreviewView) as PPTPreviewView).instructionViewVisible
            // The instruction view and the menu area get the same target. VISIBLE becomes
            // INVISIBLE, and any other state, including GONE, becomes VISIBLE, so the two stay in
            // step after the first tap.
            val target: Int
            if (instructionViewVisible == View.VISIBLE) {
                target = View.INVISIBLE
            } else {
                target = View.VISIBLE
            }
            (findViewCached(R.id.pptPreviewView) as PPTPreviewView).instructionViewVisible = target

            val constrainLayout = (findViewCached(R.id.constraintLayoutMenuArea) as ConstraintLayout)
            constrainLayout.visibility = target
        })
    }

    /**
     * 用户切换到PPT第index页
     */
    open fun onPageIndexChanged(oldPageIndex: Int?, newPageIndex: Int?) { }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_PREVIEW && resultCode == Activity.RESULT_OK) {
            // A missing extra gives 0, while a null Intent gives null. In the null case
            // currentPageIndex is set to null and no scroll happens.
            val currentPPTIndex = data?.getIntExtra("KEY_CURRENT_PPT_INDEX", 0)
            (findViewCached(R.id.pptPreviewView) as PPTPreviewView).currentPageIndex = currentPPTIndex
            if (currentPPTIndex != null) {
                (findViewCached(R.id.pptPreviewView) as PPTPreviewView).smoothScrollToPage(currentPPTIndex)
            }
        }
    }
}
