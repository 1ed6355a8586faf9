/*
 * Configures an indicator view pager with a document tab and an optional comment tab.
 * setUpDelegate installs a delegate that builds the document fragment and obtains the comment
 * fragment by position, titles them, and reports a tab count taken from commentMode, so hiding
 * comments leaves only the document tab. The view keeps a weak reference to the document fragment
 * and a strong one to the comment fragment, which is reused on later requests. It forwards the
 * scroll-end listener and the resource key to these fragments.
 */
package com.ximalaya.kidknowledge.views

import android.content.Context
import android.util.AttributeSet
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.usercommon.ResourceType
import com.ximalaya.kidknowledge.pages.DocumentWebViewFragment
import com.ximalaya.kidknowledge.pages.usercomment.UserCommentManagementFragment
import com.ximalaya.kidknowledge.pages.usercomment.commentlist.CommentListViewModel
import com.ximalaya.kidknowledge.utils.ScrollEndDetector
import java.lang.ref.WeakReference
import kotlin.jvm.JvmOverloads

class DocumentAndCommentFragmentViewPager @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) :
    ViewPagerWithIndicator(context, attributeSet, defStyle) {

    var documentUserTrackCallback: ScrollEndDetector.OnScrollEndListener? = null
        set(value) {
            field = value
            webViewFragment?.get()?.loader?.listener = value
        }

    var webViewFragment: WeakReference<DocumentWebViewFragment>? = null
    var userCommentManagementFragment: UserCommentManagementFragment? = null
    /**
     * Copied onto the comment fragment's position each time the delegate returns that fragment.
     */
    private var bizType : Int = 0

    fun setBizType(type: Int) {
        bizType = type
    }

    /**
     * 2 显示评论
     * 其他 隐藏评论
     */
    private var commentMode = 2

    fun setShowComment(show: Boolean) {
        // true gives a tab count of 2 and false gives 1, which leaves only the document tab.
        commentMode = if (show) 2 else 1
    }

    /**
     * 文稿 和 评论 tab
     */
    fun setUpDelegate(fragmentManager: FragmentManager, resourceType: ResourceType, resourceId: Long) {
        val manager = fragmentManager
        delegate = object : Delegate {

            override fun getFragment(position: Int): Fragment = when (position) {
                0 -> {
                    val fragment = DocumentWebViewFragment()
                    webViewFragment = WeakReference(fragment)
                    fragment.loader.listener = documentUserTrackCallback
                    fragment
                }
                1 -> {
                    obtainCommentFragment(
                        resourceType,
                        resourceId
                    ).apply {
                        userCommentManagementFragment = this
                        this.position = bizType
                    }
                }
                else -> throw IllegalArgumentException("不支持的index")
            }

            override fun getTabTitle(position: Int): CharSequence? = when (position) {
                0 -> "文稿"
                1 -> "评论"
                else -> throw IllegalArgumentException("Wrong title")
            }

            override val tabCount: Int
                get() = commentMode

            override val fragmentManager: FragmentManager
                get() = manager

        }
        // Only reaches the comment fragment if one already exists, for example from an earlier
        // setup; otherwise the safe calls make this a no-op.
        postResource(
            CommentListViewModel.ResourceKey(resourceId, resourceType)
        )
    }

    fun postResource(resource:CommentListViewModel.ResourceKey){
        userCommentManagementFragment?.viewModel?.bindResource?.setValue(resource)
    }

    /**
     * Returns the held comment fragment when present, so repeated getFragment(1) calls share one
     * instance.
     */
    private fun obtainCommentFragment(resourceType: ResourceType, resourceId: Long): UserCommentManagementFragment {
        return if (userCommentManagementFragment != null) {
            userCommentManagementFragment!!
        } else {
            UserCommentManagementFragment.newInstance(resourceId, resourceType)
        }
    }

    private fun findTabLayout(): SmartTabLayout = findViewById<SmartTabLayout>(R.id.smartTabLayout)
}
