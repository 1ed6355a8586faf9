/*
 * Lays out a tab strip above a horizontal pager and connects both to a Delegate that supplies the
 * fragment manager, tab count, titles and fragments. Assigning delegate does all of the setup. It
 * builds a FragmentPagerAdapter only while none is set, and otherwise just notifies the existing
 * adapter. It then installs a custom tab view provider, binds the strip to the pager, stretches
 * the tabs to equal widths and colours the selected tab. The tab at COMMENT_TAB_INDEX gets extra
 * behaviour: its count label follows the comment list of the fragment at that position, and
 * clicking it hides the activity's comment input and sends a local refresh broadcast.
 */
package com.ximalaya.kidknowledge.views

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.pages.usercomment.UserCommentManagementFragment
import com.ximalaya.kidknowledge.pages.usercomment.reply.CommentInputLauncher
import com.ximalaya.kidknowledge.widgets.HorizontalViewPager

open class ViewPagerWithIndicator @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayoutCompat(context, attrs, defStyle) {

    companion object {

        /**
         * Position of the tab whose click hides the comment input and sends the refresh broadcast;
         * the tab provider below uses the literal 1 for the count label.
         */
        const val COMMENT_TAB_INDEX = 1
    }

    /**
     * Looked up on every access rather than cached, so it works only after init has inflated the
     * layout that contains this id.
     */
    val viewPager: HorizontalViewPager
        get() = findViewById(R.id.horizontalViewPager)

    /**
     * Smart Tab Layout
     */
    private val smartTabLayout: SmartTabLayout
        get() = findViewById(R.id.smartTabLayout)

    /**
     * Tab view unselected color
     */
    private val normalTextColor = Color.parseColor("#333333")

    /**
     * Tab view selected color
     */
    private val selectedTextColor = Color.parseColor("#0084FF")

    /**
     * Pager & Title
     */
    var delegate: Delegate? = null
        set(value) {
            field = value
            // The adapter's callbacks capture the value from this assignment, so a later delegate
            // only triggers notifyDataSetChanged while fragments and counts still come from the
            // captured one.
            if (viewPager.adapter == null) {
                field?.fragmentManager?.let {
                    viewPager.adapter = object : FragmentPagerAdapter(it) {
                        override fun getItem(position: Int): Fragment {
                            // getItem must return a non-null Fragment, so a null captured delegate
                            // throws instead of producing a page.
                            return value?.getFragment(position) ?: throw NullPointerException()
                        }

                        override fun getCount(): Int {
                            return value?.tabCount ?: 0
                        }
                    }
                }
            } else {
                viewPager.adapter?.notifyDataSetChanged()
            }
            smartTabLayout.setCustomTabView(object : SmartTabLayout.TabProvider {
                override fun createTabView(
                    container: ViewGroup,
                    position: Int,
                    adapter: PagerAdapter
                ): View {
                    val inflater = LayoutInflater.from(container.context)
                    // Inflated with no parent; the tab layout attaches the returned view.
                    val view = inflater.inflate(R.layout.layout_tab_course_detail, null, false)
                    //未处理title为空状态
                    if (position == 1) {
                        // getFragmentAt calls the adapter's getItem, which asks the delegate for a
                        // fragment, so the observer is attached to whatever instance the delegate
                        // returns for position 1.
                        val fragmentAt = getFragmentAt(1)
                        view.findViewById<TextView>(R.id.tv_title).text =
                            value?.getTabTitle(position)
                        if (fragmentAt is UserCommentManagementFragment) {
                            // Using the fragment as lifecycle owner keeps the label updating only
                            // while that fragment's lifecycle is active, and each change to the
                            // comment list rewrites it.
                            fragmentAt.viewModel?.comments?.observe(fragmentAt, Observer {
                                // Example: a list of 3 comments with totalCount 42 shows "42"; an
                                // empty list shows "0" whatever totalCount is; a null list value
                                // throws.
                                if ((fragmentAt.viewModel?.comments?.value?.size
                                    ?: throw  NullPointerException()) > 0
                                ) {
                                    view.findViewById<TextView>(R.id.commit_number).text =
                                        (fragmentAt.viewModel?.totalCount.toString())
                                } else {
                                    view.findViewById<TextView>(R.id.commit_number).text = "0"
                                }

                            })
                        }

                    } else {
                        view.findViewById<TextView>(R.id.tv_title).text =
                            value?.getTabTitle(position)
                    }
                    return view
                }
            })
            // The provider must be set before this call, because binding is what creates the tab
            // views.
            smartTabLayout.setViewPager(viewPager)
            smartTabLayout.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                // Only selection changes are handled: the selected tab turns blue and every other
                // tab dark grey.
                override fun onPageSelected(position: Int) {
                    val tabCount = value?.tabCount ?: 0
                    highlightTabs(position, tabCount)
                }
            })

            // Runs after setViewPager so that the tab views exist; the count comes from the
            // delegate, not from the adapter.
            setupChildTabs(value?.tabCount ?: 0)

            val currentItem = viewPager.currentItem
            val count = value?.tabCount ?: 0
            // Colours the starting tab, since the page change listener reacts only to later
            // selections.
            highlightTabs(currentItem, count)
            // With fewer tabs than COMMENT_TAB_INDEX + 1 there is no comment tab to attach a
            // listener to.
            if ((value?.tabCount ?: 0) <= COMMENT_TAB_INDEX) {
                return
            }
            // A view holds a single click listener, so this replaces the tab layout's own handling
            // for this tab; the page switch is therefore done here with a smooth scroll.
            smartTabLayout.getTabAt(COMMENT_TAB_INDEX).setOnClickListener(object : OnClickListener {
                override fun onClick(view: View) {
                    viewPager.setCurrentItem(COMMENT_TAB_INDEX, true)
                    //关闭评论输入框
                    val fragmentAt = getFragmentAt(COMMENT_TAB_INDEX)
                    if (fragmentAt is UserCommentManagementFragment) {
                        val activity = fragmentAt.activity
                        // Only an activity that implements the visibility listener is told to hide
                        // the comment input.
                        if (activity != null && activity is CommentInputLauncher.VisibilityListener) {
                            (activity as CommentInputLauncher.VisibilityListener).setInputVisible(
                                false
                            )
                        }
                        val mIntent = Intent()
                        mIntent.action = "action.comment.refresh"
                        // Sent only when the comment tab holds a UserCommentManagementFragment; it
                        // reaches receivers registered for this action on the application's local
                        // broadcast manager.
                        LocalBroadcastManager.getInstance(MainApplication.getInstance()).sendBroadcast(mIntent)
                    }
                }
            })
        }

    /**
     * Example: from 1 and count 3 colours the title and count labels of tab 1 blue and those of
     * tabs 0 and 2 grey; tabs without a count label skip it through the safe calls.
     */
    private fun highlightTabs(from: Int, count: Int) {
        for (i in 0 until count) {
            val tabAt = smartTabLayout.getTabAt(i)
            val color = if (i == from) selectedTextColor else normalTextColor
            tabAt?.findViewById<TextView>(R.id.tv_title)?.setTextColor(color)
            tabAt?.findViewById<TextView>(R.id.commit_number)?.setTextColor(color)
        }
    }

    /**
     * Zero width with weight 1 makes the count tabs share the strip's width equally; all of them
     * share this one LayoutParams instance.
     */
    private fun setupChildTabs(count: Int) {
        val layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
        layoutParams.weight = 1f
        layoutParams.gravity = Gravity.CENTER
        kotlin.run {
            (0 until count).forEach {
                val child = smartTabLayout.getTabAt(it)
                child.layoutParams = layoutParams
            }
        }
    }

    /**
     * Returns null when there is no adapter, when it is not a FragmentPagerAdapter, or when it has
     * exactly one page; otherwise it asks getItem, and so the delegate, for that position.
     */
    fun getFragmentAt(position: Int): Fragment? {
        val adapter: PagerAdapter? = viewPager.adapter
        return if (adapter is FragmentPagerAdapter) {
            if (adapter.count == 1) {
                null
            } else adapter.getItem(position)
        } else {
            null
        }
    }

    init {
        // Inflates the pager and the tab strip into this layout before any property getter can
        // look them up.
        View.inflate(context, R.layout.layout_viewpager_with_indicator, this)
    }

    /**
     * tabCount is read by the adapter's getCount and at every setup step, and positions 0 until
     * tabCount are passed to getFragment and getTabTitle.
     */
    interface Delegate {
        val fragmentManager: FragmentManager
        val tabCount: Int
        fun getTabTitle(index: Int): CharSequence?
        fun getFragment(index: Int): Fragment
    }
}
