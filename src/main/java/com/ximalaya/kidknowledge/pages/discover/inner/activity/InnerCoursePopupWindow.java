/*
 * Shows a drop-down window of category chips laid out in a FlowLayout below an anchor view. The
 * constructor inflates the layout, makes the back key and taps on the content area dismiss the
 * window, and renders one chip per category. Which chip is highlighted comes from the
 * InnerCourseView store's selected id, and a tapped chip is reported back to that store.
 * showAsDropDown fills the space from the anchor's bottom to the screen's bottom and slides the
 * chips in from above. refresh() rebuilds the chips from the current list.
 */
package com.ximalaya.kidknowledge.pages.discover.inner.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.category.BaseCategory;
import com.ximalaya.kidknowledge.widgets.ChooseItemPopupWindow;
import com.ximalaya.kidknowledge.widgets.FlowLayout;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;

import java.util.List;

public class InnerCoursePopupWindow extends PopupWindow implements View.OnClickListener, View.OnKeyListener {
    private View contentView;
    private Context context;
    private List<BaseCategory> categories;
    private FlowLayout flowLayout;

    private int selectedPosition;

    private OnCategorySelectedListener listener;
    public final static String FLOW_CLASS_NAME = ChooseItemPopupWindow.class.getName();
    /**
     * Serves as the source of the selected category id and as the receiver of each chip tap.
     */
    private InnerCourseContract.InnerCourseView categoryStore;

    public InnerCoursePopupWindow(Context context, List<BaseCategory> categories, InnerCourseContract.InnerCourseView store) {
        super(context);
        this.categoryStore = store;
        this.context = context;
        this.categories = categories;
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_choose_category_window, null);
        flowLayout = contentView.findViewById(R.id.layout_container);
        // The content view must take focus so that onKey receives the back key.
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(this);
        contentView.setOnClickListener(this);

        // Style 0 turns off the window animation, so only the chips' own slide-in plays.
        setAnimationStyle(0);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setFocusable(true);
        setContentView(contentView);

        renderCategories(flowLayout);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Only the list is replaced; call refresh() to redraw the chips.
     */
    public void setCategories(List<BaseCategory> categories) {
        this.categories = categories;
    }

    public void setListener(OnCategorySelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void showAsDropDown(View anchor) {
        // The window height is the screen height minus the anchor's visible bottom. For example,
        // 1920 px minus 300 px gives a 1620 px window reaching the screen's bottom.
        Rect rect = new Rect();
        anchor.getGlobalVisibleRect(rect);
        int height = rect.bottom;
        DisplayMetrics outMetrics = anchor.getResources().getDisplayMetrics();
        int availableHeight = outMetrics.heightPixels - height;
        setHeight(availableHeight);

        super.showAsDropDown(anchor);
        // Before the first layout pass the measured height is 0, so the animation waits for one
        // layout change. The listener removes itself so the animation runs only once.
        if(flowLayout.getMeasuredHeight() <= 0) {
            contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    contentView.removeOnLayoutChangeListener(this);
                    startEnterAnimation();
                }
            });
        }
        else {
            startEnterAnimation();
        }
    }

    private void startEnterAnimation() {
        // Slides the chips from one full height above to their current offset. For example, with a
        // height of 400 they move from -400 to 0 over 500 ms.
        float lastTransY = flowLayout.getTranslationY();
        int height = flowLayout.getMeasuredHeight();
        ObjectAnimator enterAnimator = ObjectAnimator.ofFloat(flowLayout, "translationY", -height,lastTransY);
        enterAnimator.setDuration(500);
        enterAnimator.start();
    }

    public void refresh() {
        if(flowLayout != null) {
            renderCategories(flowLayout);
        }
    }

    private void renderCategories(FlowLayout flowLayout) {
        // Old chips are removed first so a refresh replaces them rather than adding duplicates. A
        // null or empty list leaves the window with no chips.
        flowLayout.removeAllViews();
        if(categories == null || categories.isEmpty()) {
            return;
        }
        int length = categories.size();
        FlowLayout.LayoutParams layoutParams;
        View itemView;
        for (int i = 0; i < length; i++) {
            // Each chip gets its own params with a 15 dp top and 8 dp right margin, converted to
            // pixels.
            layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = DensityUtils.dp2px(context, 15f);
            layoutParams.rightMargin = DensityUtils.dp2px(context, 8f);
            itemView = createCategoryView(categories.get(i), i);
            flowLayout.addView(itemView, layoutParams);
        }
    }

    private View createCategoryView(BaseCategory category, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_top_course_category, null, false);
        TextView categoryName = view.findViewById(R.id.tv_name);
        LinearLayout container = view.findViewById(R.id.ll_container);
        // A chip is highlighted when its id equals the store's selected id; all other chips keep
        // the layout's default look.
        if(getSelectedCategoryId() == category.categoryId) {
            container.setBackground(ContextCompat.getDrawable(context, R.drawable.drawable_radius61_0084ff));
            categoryName.setTextColor(ContextCompat.getColor(context, R.color.color_FFFFFF));
        }
        categoryName.setText(category.categoryName);

        // A tap only forwards the category to the store; this handler does not dismiss the window
        // itself.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCategory(category, container);
            }
        });
        return view;
    }

    private int getSelectedCategoryId() {
        return categoryStore.getSelectedCategoryId();
    }

    private void selectCategory(BaseCategory category, LinearLayout container) {
        categoryStore.onCategorySelected(category);
    }

    /**
     * Chips have their own click listeners, so this fires for taps on the content area outside the
     * chips, and those taps close the window.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Back dismisses the window and consumes the event; all other keys pass through.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            dismiss();
            return true;
        }
        return false;
    }

    public void setPopupBackgroundColor(int color) {
        ColorDrawable dw = new ColorDrawable(color);
        setBackgroundDrawable(dw);
    }

    public interface OnCategorySelectedListener<T>{
        void onCategorySelected(T data, int position);
    }
}
