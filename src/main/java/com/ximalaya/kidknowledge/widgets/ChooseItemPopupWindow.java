/*
 * Shows a drop-down popup of category chips laid out in a FlowLayout. It highlights the category
 * the host screen reports as selected and forwards taps back to that screen. Each of the two
 * constructors fixes the mode: one takes a course-screen callback, the other a book-list callback,
 * and bookMode decides which one is asked for the selected id and told about a choice.
 * showAsDropDown sizes the window to reach the screen bottom and slides the chip container down
 * from above. Tapping the content area outside the chips, or pressing back, dismisses it.
 */
package com.ximalaya.kidknowledge.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.category.BaseCategory;
import com.ximalaya.kidknowledge.pages.discover.book.activty.BookListContract;
import com.ximalaya.kidknowledge.pages.discover.goodcourse.activity.GoodCourseContract;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;

import java.util.List;

public class ChooseItemPopupWindow extends PopupWindow implements View.OnClickListener,
                                                                  View.OnKeyListener {

    public static final String TAG = ChooseItemPopupWindow.class.getName();

    private View contentView;

    private FlowLayout container;

    /**
     * True only when built with the book-list constructor. The callback for the other mode stays
     * null, so every callback access branches on this flag.
     */
    private boolean bookMode;

    private List<BaseCategory> categories;

    private GoodCourseContract.View courseCallback;

    private BookListContract.BookListView bookCallback;
    private Context context;

    private OnItemSelectListener listener;

    /**
     * Course mode. Chips are built immediately, so the callback must already answer
     * getSelectedCategoryId.
     */
    public ChooseItemPopupWindow(Context context, List<BaseCategory> categories,
            GoodCourseContract.View callback) {
        super(context);
        bookMode = false;
        this.courseCallback = callback;
        this.context = context;
        this.categories = categories;
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_choose_category_window, null);
        container = contentView.findViewById(R.id.layout_container);

        contentView.setFocusable(true); // 设置PopupWindow可获得焦点
        contentView.setFocusableInTouchMode(true); // 设置PopupWindow可触摸
        contentView.setOnKeyListener(this);
        // A tap on the content view outside any chip reaches onClick and dismisses; chip taps go
        // to the chips' own listeners instead.
        contentView.setOnClickListener(this);

        setAnimationStyle(0);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow可点击
        setTouchable(true);
        setFocusable(true);
        // 设置PopupWindow的View
        setContentView(contentView);

        populateCategories(container);
    }

    /**
     * Book mode. The setup matches the course constructor except for the flag and callback, and
     * the chips are built at once using bookCallback.getCategoryId.
     */
    public ChooseItemPopupWindow(Context context, List<BaseCategory> categories,
            BookListContract.BookListView callback) {
        super(context);
        bookMode = true;
        this.bookCallback = callback;
        this.context = context;
        this.categories = categories;
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_choose_category_window, null);
        container = contentView.findViewById(R.id.layout_container);
        contentView.setFocusable(true); // 设置PopupWindow可获得焦点
        contentView.setFocusableInTouchMode(true); // 设置PopupWindow可触摸
        contentView.setOnKeyListener(this);
        contentView.setOnClickListener(this);

        setAnimationStyle(0);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow可点击
        setTouchable(true);
        setFocusable(true);
        // 设置PopupWindow的View
        setContentView(contentView);

        populateCategories(container);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener){
        this.listener = listener;
    }

    /**
     * Only replaces the list; the chips are rebuilt when refresh is called.
     */
    public void setCategories(List<BaseCategory> categories) {
        this.categories = categories;
    }

    @Override
    public void showAsDropDown(View anchor) {
        Rect visibleFrame = new Rect();  //anchor is the view that was used to show the window
        anchor.getGlobalVisibleRect(visibleFrame);
        int screenH = anchor.getResources().getDisplayMetrics().heightPixels;   //for example, get screen height this way

        // The height fills from the anchor's visible bottom to the screen bottom; for example, an
        // anchor ending at 400 on a 1920-pixel screen gives 1920 - 400 = 1520 pixels.
        int height = screenH - visibleFrame.bottom;


        this.setHeight(height);

        super.showAsDropDown(anchor);

        // On a first show the container is not yet measured, so its height would be 0 and the
        // slide would have no distance. The listener waits for the first layout and removes itself
        // so the animation runs once.
        if (container.getMeasuredHeight() <= 0) {
            contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    animateContainer();
                }
            });
        } else {

            animateContainer();
        }
    }

    private void animateContainer() {
        // Animates from one full container height above to the current offset over 500 ms, so the
        // chips appear to drop into place.
        float translationY = container.getTranslationY();
        int height = container.getMeasuredHeight();
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(container, "translationY", -height,
                translationY);
        animator2.setDuration(500);
        animator2.start();
    }

    public void refresh(){
        if (container!=null){
            populateCategories(container);
        }
    }

    /**
     * Removing all views first keeps repeated refresh calls from duplicating chips; a null or
     * empty list leaves the container empty.
     */
    private void populateCategories(FlowLayout categoryConatiner) {
        categoryConatiner.removeAllViews();

        if (categories == null || categories.isEmpty()) {
            return;
        }

        for (int i = 0; i < categories.size(); i++) {
            FlowLayout.LayoutParams layoutParams =
                    new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each chip gets 15dp of space above and 8dp to its right, converted to pixels.
            layoutParams.topMargin = DensityUtils.dp2px(context, 15);
            layoutParams.rightMargin = DensityUtils.dp2px(context, 8);
            View categoryItemView =
                    createCategoryView(categories.get(i), i);
            categoryConatiner.addView(categoryItemView, layoutParams);
        }
    }

    private View createCategoryView(BaseCategory category, int position) {
        View categoryView = LayoutInflater.from(context).inflate(
                R.layout.item_top_course_category, null,false);
        TextView tvName = categoryView.findViewById(R.id.tv_name);
        LinearLayout llContainer = categoryView.findViewById(R.id.ll_container);
        // Only the chip whose categoryId equals the host's selected id gets the filled background
        // and white text; the others keep the layout's default look. A tap does not move this
        // highlight until the chips are rebuilt.
        if (getSelectedCategoryId() == category.categoryId) {
            Resources res = context.getResources();
            llContainer.setBackground(
                    res.getDrawable(R.drawable.drawable_radius61_0084ff));
            tvName.setTextColor(res.getColor(R.color.color_FFFFFF));
        }

        tvName.setText(category.categoryName);
        categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCategorySelected(category, llContainer);
            }
        });

        return categoryView;
    }

    /**
     * Read from the host each time, so a refresh reflects the host's current selection.
     */
    private int getSelectedCategoryId(){
        return bookMode?bookCallback.getCategoryId():courseCallback.getSelectedCategoryId();
    }

    /**
     * Forwards the choice to the active mode's callback, then to the select listener if one is
     * set; the popup stays open.
     */
    private void onCategorySelected(BaseCategory category, LinearLayout llContainer) {

        if (bookMode){
            bookCallback.onCategorySelected(category);
        }else{
            courseCallback.onCategorySelected(category);
        }
        if (listener != null) {
            // indexOf finds the first equal element in the current list. It yields -1 if
            // setCategories replaced the list with one that lacks this category.
            listener.onItemSelected(category, categories.indexOf(category));
        }

    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    /**
     * Handles the back key on the focused content view; returning true marks the key as handled,
     * and every other key is passed on.
     */
    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_BACK) {
            // 退出
            dismiss();
            return true;
        }
        return false;
    }

    /**
     * Wraps the color in a ColorDrawable and uses it as the window background.
     */
    public void setBackgroundColor(int candataBackgroundColor) {
        setBackgroundDrawable(new ColorDrawable(candataBackgroundColor));
    }

    /**
     * Generic in the chosen item; this class reports BaseCategory items together with their list
     * position.
     */
    public interface OnItemSelectListener<T> {
        void onItemSelected(T item, int position);
    }
}
