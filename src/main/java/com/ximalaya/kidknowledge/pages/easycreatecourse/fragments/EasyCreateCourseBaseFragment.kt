/*
 * Shared base for the fragments of the course creation flow. It passes the page title, the
 * header's right-area views, navigation and exit on to the hosting EasyCreateCourseActivity. It
 * also gives subclasses two loading indicators. showLoading and hideLoading only set a LiveData
 * flag. The LoadingFragment is swapped into the subclass container when that flag is delivered,
 * which happens once the fragment is started. The dialog indicator is built on first use and
 * reused until it is dismissed.
 */
package com.ximalaya.kidknowledge.pages.easycreatecourse.fragments

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.pages.LoadingFragment
import com.ximalaya.kidknowledge.pages.easycreatecourse.EasyCreateCourseActivity
import com.ximalaya.kidknowledge.pages.easycreatecourse.viewmodel.CreateCourseViewModel
import com.ximalaya.kidknowledge.utils.PageTracker
import com.ximalaya.kidknowledge.widgets.HeaderView
import java.util.HashMap

abstract class EasyCreateCourseBaseFragment : Fragment() {
    /**
     * The observer is bound to this fragment's lifecycle, so it runs only while the fragment is
     * started. If several values are set while it is stopped, only the last one is handled.
     */
    private val loadingState = MutableLiveData<Boolean>()

    private var loadingDialog: Dialog? = null

    var pageTracker = PageTracker(this)
    var headerView : HeaderView? = null;

    companion object {
        const val FRAGMENT_TAG_LOADING = "FRAGMENT_TAG_LOADING"
        var flag = true
        var currentFragment : EasyCreateCourseBaseFragment? = null
    }

    init {
        loadingState.observe(this, Observer {
            if (it == true) {
                onLoadingChanged()
            } else {
                onLoadingDone()
            }
        })
    }

    protected fun setTitle(title: String?) {
        hostActivity?.pageTitle = title
    }

    protected val title: String?
        get() = hostActivity?.pageTitle

    protected val hostActivity: EasyCreateCourseActivity?
        get() = activity as? EasyCreateCourseActivity

    fun getViewModel(): CreateCourseViewModel? =
        activity?.run { ViewModelProviders.of(this).get(CreateCourseViewModel::class.java) }

    fun setViews(views: Array<out View>?) {
        // arrayOf(*it) copies the Array<out View> into the Array<View> that the host setter takes.
        // A null argument is passed through as null.
        hostActivity?.setRightAreaViews(views?.let { arrayOf(*it) })
    }

    fun getViews(): Array<View>? {
        return hostActivity?.getRightAreaViews()
    }

    fun showLoading() {
        loadingState.value = true
    }

    // 在 getContainerViewId() 指定的容器中显示加载页
    private fun onLoadingChanged() {
        // Any subclass that calls showLoading must override getContainerViewId. With the default
        // null, this throws when the change is delivered.
        val viewId = getContainerViewId() ?: throw NullPointerException("Must set containerViewID before use.")
        val fragment = LoadingFragment()
        childFragmentManager.beginTransaction()
            .replace(viewId, fragment, "FRAGMENT_TAG_LOADING")
            .commitAllowingStateLoss()
    }

    // 移除加载页
    private fun onLoadingDone() {
        // This does nothing if no loading page was added. It also skips the removal once state has
        // been saved, so the page stays until a later hideLoading.
        val contentFragment = childFragmentManager.findFragmentByTag("FRAGMENT_TAG_LOADING") ?: return
        if (childFragmentManager.isStateSaved) return
        childFragmentManager.beginTransaction()
            .remove(contentFragment)
            .commitAllowingStateLoss()
    }

    fun hideLoading() {
        loadingState.value = false
    }

    fun showLoadingDialog() {
        // The dialog is reused across calls. dismissLoadingDialog drops it, so the next call
        // builds a fresh one. Without an attached activity, nothing is shown.
        var dialog = loadingDialog
        if (dialog == null) {
            val context = activity ?: return
            dialog = Dialog(context, R.style.dialog_loading)
            loadingDialog = dialog
            val rootView = LayoutInflater.from(context).inflate(R.layout.toast_loading_layout1, null, false)
            val anim: Animation = AnimationUtils.loadAnimation(context, R.anim.animation_rotate)
            val lin = LinearInterpolator() //设置动画匀速运动
            anim.interpolator = lin
            rootView.findViewById<View>(R.id.loading).startAnimation(anim)
            dialog.setContentView(rootView)
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            val window = dialog.window
            window?.setGravity(Gravity.TOP)
            val params = window?.attributes
            // The dialog is anchored to the top of the window and moved down by 250.
            // LayoutParams.y is measured in pixels.
            params?.y = 250
            window?.attributes = params
        }
        dialog.show()
    }

    fun dismissLoadingDialog() {
        loadingDialog?.apply {
            dismiss()
            loadingDialog = null
        }
    }

    fun pushFragment(fragment: Fragment, tag: String? = null) {
        hostActivity?.replaceFragment(fragment, tag)
    }

    fun updateCurrentFragment(fragment: EasyCreateCourseBaseFragment) {
        currentFragment = fragment
    }

    fun exitActivity() {
        hostActivity?.goBack()
    }

    private var viewCache : HashMap<Int, View?>? = null

    fun findViewCached(id : Int): View? {
        // The map is created on first use. A null result from findViewById is stored, but it reads
        // as a miss, so the lookup runs again next time. With no view yet, the method returns null
        // and caches nothing.
        val cache = viewCache ?: HashMap()
        viewCache = cache
        val cached = cache[id]
        if (cached != null) {
            return cached
        } else {
            val root = view ?: return null
            return root.findViewById<View>(id).also {
                cache[id] = it
            }
        }
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /*
    * 返回用来替换Fragment的id
    * */
    protected open fun getContainerViewId(): Int? {
        return null
    }

    open fun refreshCreateCourse() {
        // This acts on the fragment last registered through updateCurrentFragment, which all
        // instances share, not on this instance. It does nothing unless that fragment is a
        // CreateCourseFragment.
        if (currentFragment is CreateCourseFragment) {
            (currentFragment as CreateCourseFragment).refreshCreateCourse()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the destroyed hierarchy. Clearing them stops a recreated view
        // from returning stale references.
        clearViewCache()
    }
}
