/*
 * Drops a list of selectable categories down from an anchor view, highlights the chosen one, and
 * reports the choice. It works in two modes. The first constructor builds three fixed task states
 * and reports to a GoodCourseContract.View; the second takes a caller's list and reports through
 * OnStateSelectListener, and useSecondarySource records which mode is active. populateItems
 * rebuilds one row per category, each inflated through LayoutInflaterAgent, and tapping a row runs
 * selectCategory. A tap on the backdrop or the back key only dismisses.
 */
package com.ximalaya.kidknowledge.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.category.BaseCategory;
import com.ximalaya.kidknowledge.pages.discover.book.activty.BookListContract;
import com.ximalaya.kidknowledge.pages.discover.goodcourse.activity.GoodCourseContract;
import com.ximalaya.kidknowledge.pages.train.TaskActivity;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * @description 选择状态的弹窗
 */
public class ChooseStatePopupWindow extends PopupWindow implements View.OnClickListener, View.OnKeyListener {
    private static JoinPoint.StaticPart rootInflateStaticPart;
    private static JoinPoint.StaticPart batchInflateStaticPart;
    private static JoinPoint.StaticPart itemInflateStaticPart;
    private static JoinPoint.StaticPart clickStaticPart;
    public static final String TAG = ChooseStatePopupWindow.class.getName();
    private View contentView;
    private Context context;
    /**
     * Each entry's show flag marks the selected one; rows read it only when they are built.
     */
    private List<BaseCategory> categories;
    private LinearLayout container;
    private GoodCourseContract.View stateProvider;
    private BookListContract.BookListView categoryProvider;
    /**
     * True only for the second constructor; it makes getCount and selectCategory use
     * categoryProvider and selectListener instead of stateProvider.
     */
    private boolean useSecondarySource = false;
    private OnStateSelectListener selectListener;
    /**
     * These hold the views of the most recently built row only; createItemView overwrites them for
     * each category.
     */
    View itemView;
    TextView stateText;
    LinearLayout stateIconContainer;
    View divider;
    ImageView selectedIcon;

    public ChooseStatePopupWindow(Context context, GoodCourseContract.View stateProvider) {
        super(context);
        try {
            this.stateProvider = stateProvider;
            this.context = context;
            categories = new ArrayList<>();
            // The first state starts selected.
            categories.add(new BaseCategory(1, "待完成", true));
            categories.add(new BaseCategory(2, "已完成"));
            categories.add(new BaseCategory(3, "已过期"));
            LayoutInflater inflater = LayoutInflater.from(context);
            // inflate 经由 LayoutInflaterAgent 切面执行
            JoinPoint joinPoint = Factory.makeJP(rootInflateStaticPart, this, inflater, Conversions.intObject(R.layout.layout_choose_state_window), null);
            LayoutInflaterAgent agent = LayoutInflaterAgent.getInstance();
            // Slot order must match ChooseStateRootInflater.run: window, inflater, boxed layout
            // id, null root, join point.
            Object[] state = {this, inflater, Conversions.intObject(R.layout.layout_choose_state_window), null, joinPoint};
            contentView = (View) agent.aroundInflate(new ChooseStateRootInflater(state).linkClosureAndJoinPoint(4112));
            container = contentView.findViewById(R.id.content);
            contentView.setFocusable(false);
            contentView.setFocusableInTouchMode(false);
            contentView.setOnKeyListener(this);
            contentView.setOnClickListener(this);
            setAnimationStyle(0);
            setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            setTouchable(true);
            setFocusable(true);
            setContentView(contentView);
            populateItems(container);
            //监听pop的关闭
            setOnDismissListener(new OnDismissListener() {
                // Casts context to TaskActivity on every dismiss, so this constructor needs a
                // TaskActivity as its context.
                @Override
                public void onDismiss() {
                    ((TaskActivity) context).onStatePopupDismiss();
                }
            });
        } catch (Throwable throwable) {
            // Any failure is rethrown unwrapped, so this constructor declares no exceptions.
            throw sneakyThrow(throwable);
        }
    }

    static final View inflateRoot(ChooseStatePopupWindow store, LayoutInflater inflater, int resource, ViewGroup root, JoinPoint joinPoint) {
        return inflater.inflate(resource, root);
    }

    /**
     * Builds the static parts for the three inflate calls and for onClick; the static block at the
     * end of the class runs this at class initialization.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("ChooseStatePopupWindow.java", ChooseStatePopupWindow.class);
        rootInflateStaticPart = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup", "resource:root", "", "android.view.View"), 53);
        batchInflateStaticPart = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup", "resource:root", "", "android.view.View"), 80);
        // The row inflate uses the three-argument form that includes attachToRoot.
        itemInflateStaticPart = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 162);
        clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ximalaya.kidknowledge.widgets.ChooseStatePopupWindow", "android.view.View", "v", "", "void"), 213);
    }

    /**
     * Reports through selectListener rather than a provider, keeps the caller's list by reference,
     * and installs no dismiss listener. Failures surface through the declared throws Throwable
     * instead of sneakyThrow.
     */
    public ChooseStatePopupWindow(Context context, List<BaseCategory> categories, BookListContract.BookListView categoryProvider) throws Throwable {
        super(context);
        useSecondarySource = true;
        this.categoryProvider = categoryProvider;
        this.context = context;
        this.categories = categories;
        LayoutInflater inflater = LayoutInflater.from(context);
        JoinPoint joinPoint = Factory.makeJP(batchInflateStaticPart, this, inflater, Conversions.intObject(R.layout.layout_choose_state_window), null);
        LayoutInflaterAgent agent = LayoutInflaterAgent.getInstance();
        Object[] state = {this, inflater, Conversions.intObject(R.layout.layout_choose_state_window), null, joinPoint};
        contentView = (View) agent.aroundInflate(new ChooseStateBatchInflater(state).linkClosureAndJoinPoint(4112));
        container = contentView.findViewById(R.id.content);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(this);
        contentView.setOnClickListener(this);
        setAnimationStyle(0);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setTouchable(true);
        setFocusable(true);
        setContentView(contentView);
        populateItems(container);
    }

    /**
     * ChooseStateBatchInflater.run calls this with its unpacked state.
     */
    static final View inflateBatchRoot(ChooseStatePopupWindow store, LayoutInflater inflater, int resource, ViewGroup root, JoinPoint joinPoint) {
        return inflater.inflate(resource, root);
    }

    public void setSelectListener(OnStateSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Only replaces the list; call refresh to rebuild the rows.
     */
    public void setCategories(List<BaseCategory> categories) {
        this.categories = categories;
    }

    /**
     * The window height is the screen height below the anchor's visible bottom plus half the
     * anchor's visible height. For example, a 1920 px screen and an anchor from 200 to 300 give
     * 1620 + 50 = 1670.
     */
    @Override
    public void showAsDropDown(View anchor) {
        Rect rect = new Rect();
        anchor.getGlobalVisibleRect(rect);
        int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
        setHeight(h + rect.height() / 2);
        setBackgroundColor(context.getResources().getColor(R.color.color_80));
        super.showAsDropDown(anchor);
        // Before the first layout the container has no measured height, so the slide waits for a
        // layout pass, and the listener removes itself so the slide runs once.
        if (container.getMeasuredHeight() <= 0) {
            contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    slideIn();
                }
            });
        } else {
            slideIn();
        }
    }

    /**
     * Slides the list down from one full height above to its current translationY over 500 ms; for
     * example, a 300 px list starts at -300.
     */
    private void slideIn() {
        float end = container.getTranslationY();
        int height = container.getMeasuredHeight();
        ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(container, "translationY", -height, end);
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    /**
     * Rebuilds rows from categories, picking up show flags set by selectCategory or a list passed
     * to setCategories.
     */
    public void refresh() {
        if (container != null) {
            populateItems(container);
        }
    }

    /**
     * Clears the container first so repeated calls do not stack rows; a null or empty list leaves
     * the container empty.
     */
    private void populateItems(LinearLayout container) {
        container.removeAllViews();
        if (categories == null || categories.isEmpty()) {
            return;
        }
        for (int i = 0; i < categories.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            container.addView(createItemView(categories.get(i), i, container), params);
        }
    }

    /**
     * Inflates with the container as parent but attachToRoot false, so the row is not attached
     * here; populateItems adds it with its own params.
     */
    private View createItemView(BaseCategory item, int position, LinearLayout container) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            JoinPoint joinPoint = Factory.makeJP(itemInflateStaticPart, this, inflater, new Object[]{Conversions.intObject(R.layout.item_top_state), container, Conversions.booleanObject(false)});
            LayoutInflaterAgent agent = LayoutInflaterAgent.getInstance();
            Object[] state = {this, inflater, Conversions.intObject(R.layout.item_top_state), container, Conversions.booleanObject(false), joinPoint};
            itemView = (View) agent.aroundInflate(new ChooseStateItemInflater(state).linkClosureAndJoinPoint(4112));
            stateText = itemView.findViewById(R.id.state_str);
            stateIconContainer = itemView.findViewById(R.id.iv_s1);
            divider = itemView.findViewById(R.id.line_state);
            selectedIcon = itemView.findViewById(R.id.img_select);
            // Only index 2 hides its divider; with the three default states, that is the last row.
            if (position == 2) {
                divider.setVisibility(View.GONE);
            }
            // show picks the look: a visible img_select icon with color_0084FF text, or
            // color_191F25 text with no icon.
            if (item.show) {
                selectedIcon.setVisibility(View.VISIBLE);
                stateText.setTextColor(context.getResources().getColor(R.color.color_0084FF));
            } else {
                stateText.setTextColor(context.getResources().getColor(R.color.color_191F25));
                selectedIcon.setVisibility(View.GONE);
            }
            stateText.setText(item.categoryName);
            // The listener captures this row's item and position for selectCategory.
            itemView.setOnClickListener(new View.OnClickListener() {
                // Each row listener builds its own static part for click reporting.
                private final JoinPoint.StaticPart clickStaticPart = initClickStaticPart();

                private JoinPoint.StaticPart initClickStaticPart() {
                    Factory factory = new Factory("ChooseStatePopupWindow.java", getClass());
                    return factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ximalaya.kidknowledge.widgets.ChooseStatePopupWindow$3", "android.view.View", "v", "", "void"), 187);
                }

                @Override
                public void onClick(View v) {
                    JoinPoint clickJoinPoint = Factory.makeJP(clickStaticPart, this, this, v);
                    PluginAgent.getInstance().onClickAdvice(clickJoinPoint);
                    selectCategory(item, position);
                }
            });

            return itemView;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * ChooseStateItemInflater.run calls this with its unpacked state.
     */
    static final View inflateItem(ChooseStatePopupWindow store, LayoutInflater inflater, int resource, ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    /**
     * Reads the current category id from whichever provider the constructor set; the other
     * provider stays null.
     */
    private int getCount() {
        return useSecondarySource ? categoryProvider.getCategoryId() : stateProvider.getSelectedCategoryId();
    }

    /**
     * Exactly one category keeps show set, and a later refresh() draws it as selected. The popup
     * is dismissed before the provider or select listener is notified.
     */
    private void selectCategory(BaseCategory item, int position) {
        for (int i = 0; i < categories.size(); i++) {
            categories.get(i).show = false;
        }
        categories.get(position).show = true;
        dismiss();
        // Secondary mode allows a missing listener; the default mode calls stateProvider directly,
        // so stateProvider must be non-null.
        if (useSecondarySource) {
            if (selectListener != null) {
                selectListener.onStateSelected(item, position);
            }
        } else {
            stateProvider.onCategorySelected(item);
        }
    }

    /**
     * Clicks on the content view itself, not on a row, are reported and then close the popup.
     */
    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, view);
        PluginAgent.getInstance().onClickAdvice(joinPoint);
        dismiss();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return false;
    }

    /**
     * selectListener is held as a raw type, so any T compiles; selectCategory passes the
     * BaseCategory and its index.
     */
    public interface OnStateSelectListener<T> {
        void onStateSelected(T category, int position);
    }

    public void setBackgroundColor(int color) {
        setBackgroundDrawable(new ColorDrawable(color));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Although it is placed last, this runs at class initialization, before any constructor or
        // createItemView reads the static parts.
        initJoinPoints();
    }
}
