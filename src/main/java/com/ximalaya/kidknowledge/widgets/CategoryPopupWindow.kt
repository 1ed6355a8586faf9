/*
 * Shows free-course categories as tappable chips in a flow layout, inside a full-width popup with
 * a dark translucent backdrop, dropped below an anchor view. The constructor inflates the layout,
 * wraps it in the backdrop and builds the chips once. refreshCategories rebuilds them after
 * callers change `categories` or the selection. Each chip asks selectedIdProvider for the selected
 * id when it is built and passes taps to categoryClickListener. showAsDropDown sizes the window to
 * the space under the anchor, then slides the chip container in from above.
 */
package com.ximalaya.kidknowledge.widgets

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ximalaya.kidknowledge.R
import com.ximalaya.kidknowledge.bean.freecourse.FreeCourseCategory
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils

class CategoryPopupWindow(categoryList: List<FreeCourseCategory>, val context: Context) : PopupWindow(context) {

    /**
     * Reassigning this does not change the chips on screen until refreshCategories is called.
     */
    var categories: List<FreeCourseCategory> = categoryList
    /**
     * Called once per chip while chips are built; when null, -1 is used, so only a category whose
     * id is -1 could be highlighted.
     */
    var selectedIdProvider :(()->Long)? = null
    /**
     * Receives the tapped category; a chip tap does not dismiss the popup by itself.
     */
    var categoryClickListener :((FreeCourseCategory)->Unit)? = null

    private val contentView : View = LayoutInflater.from(context).inflate(R.layout.layout_choose_category_window,null)
    private val categoryContainer: FlowLayout = contentView.findViewById(R.id.layout_container)

    init {

        /*设置可以获取焦点*/
        contentView.isFocusable = true
        // The content view must be focusable in touch mode so the key listener below receives the
        // back key.
        contentView.isFocusableInTouchMode = true

        contentView.setOnKeyListener(object : View.OnKeyListener{
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Any back key event closes the popup and is consumed, so the host activity does
                // not also handle it.
                return if (keyCode == KeyEvent.KEYCODE_BACK){
                    dismiss()
                    true
                }else false
            }
        })

        // Taps on the content area outside a chip close the popup, because chips handle their own
        // clicks.
        contentView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
            }
        })

        this.animationStyle = 0
        // Full physical screen width, taken from the system display metrics rather than from this
        // context.
        this.width = Resources.getSystem().displayMetrics.widthPixels
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // With no window background, the dark translucent frame below supplies the visible
        // backdrop.
        setBackgroundDrawable(null)
        this.isTouchable = true
        // The window needs focus so back key events reach the content view's key listener.
        this.isFocusable = true
        val modalOuter = FrameLayout(context)
        modalOuter.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        modalOuter.background = ContextCompat.getDrawable(modalOuter.context, android.R.drawable.screen_background_dark_transparent)
        modalOuter.addView(contentView)
        setContentView(modalOuter)
        // Chips are built here from the initial list, before the popup is first shown.
        populateCategories(categoryContainer)
    }

    override fun showAsDropDown(anchor: View) {
        // Fill the space below the anchor
        val rect = Rect()
        anchor.getGlobalVisibleRect(rect)
        // Height is the space from the anchor's bottom edge to the screen bottom, e.g. a 1920 px
        // screen with the anchor ending at 300 gives 1620.
        this.height = anchor.resources.displayMetrics.heightPixels - rect.bottom
        super.showAsDropDown(anchor)
        // Posted so it runs after the next layout pass, when the container's measuredHeight is
        // known.
        anchor.post {
            animateContainer()
        }
    }

    /*从上方滑入分类列表*/
    private fun animateContainer(){
        val finalY = this.categoryContainer.translationY
        // Starting one full height above the resting position, e.g. 400 px tall slides from -400
        // to 0 over 500 ms.
        val start = -this.categoryContainer.measuredHeight
        val ani = ObjectAnimator.ofFloat(categoryContainer, "translationY", start.toFloat(), finalY)
        ani.duration = 500
        ani.start()
    }

    fun refreshCategories(){
        populateCategories(categoryContainer)
    }

    private fun populateCategories(layout: FlowLayout) {
        // Clearing first lets repeated refreshes replace the chips instead of appending
        // duplicates.
        layout.removeAllViews()
        if (categories.isNotEmpty()) {
            val n = categories.size
            for (i in 0 until n) {
                val oneCategoryView = createCategoryView(categories[i])
                val params = FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // Margins are given in dp and converted to pixels, so chip spacing is the same
                // across screen densities.
                params.topMargin = DensityUtils.dp2px(context, 15.0f)
                params.rightMargin = DensityUtils.dp2px(context, 8.0f)
                layout.addView(oneCategoryView, params)
            }
        }
    }

    private fun createCategoryView(category: FreeCourseCategory): View {
        val inflater = LayoutInflater.from(context)
        val oneCategoryView = inflater.inflate(R.layout.item_top_course_category, null, false)
        val name = oneCategoryView.findViewById<TextView>(R.id.tv_name)
        val container = oneCategoryView.findViewById<LinearLayout>(R.id.ll_container)
        // The provider is read for every chip, so the highlight reflects the selection at
        // population time.
        val selectedCategoryId  = selectedIdProvider?.invoke() ?: -1L
        // Highlight the currently selected category
        if (selectedCategoryId == category.id) {
            val resources = context.resources
            container.background = ContextCompat.getDrawable(context, R.drawable.drawable_radius61_0084ff)
            name.setTextColor(ContextCompat.getColor(context, R.color.color_FFFFFF))
        }
        name.text = category.name
        oneCategoryView.setOnClickListener {
            // The lambda captures this chip's category, so each tap reports its own item.
            this.categoryClickListener?.invoke(category)
        }
        return oneCategoryView
    }

}
