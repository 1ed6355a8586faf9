/*
 * Shows a full-screen popup with a four-column grid of text labels below an anchor view; tapping a
 * label reports its position and text to a ChoiceListener and then closes the popup. A caller
 * builds it with create, chains setAnchorView, setChoiceListener and optionally setMargins, then
 * calls showAsDropDown. The constructor inflates the layout, copies the labels, configures the
 * window and wires the grid adapter, in that order. The optional anchor view is marked selected
 * while the popup shows and unselected on dismiss, so it can render an open state.
 */
package com.ximalaya.kidknowledge.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.base.BindingViewHolder;
import com.ximalaya.kidknowledge.databinding.CategoryFilterItemBinding;
import com.ximalaya.kidknowledge.databinding.PopupWindowCategoryFilterBinding;
import com.ximalaya.kidknowledge.utils.AppUtils;
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseActivity;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryFilterPopupWindow extends PopupWindow {
    private final Context context;
    private final PopupWindowCategoryFilterBinding binding;
    private CommonListAdapter adapter;

    private List<String> items = new ArrayList<>();
    private int selectedIndex;
    private View anchorView;

    private ChoiceListener choiceListener;

    /**
     * Private so callers go through create. setupWindow must run before initView because both use
     * the binding inflated here. The labels are copied so later changes to the caller's list do
     * not reach the grid.
     */
    private CategoryFilterPopupWindow(Context context, List<String> items, int selectedIndex) {
        super(context);
        this.context = context;
        this.selectedIndex = selectedIndex;

        binding = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.popup_window_category_filter, null, false);

        // populate the data
        this.items.clear();
        this.items.addAll(items);

        setupWindow();
        initView();
    }

    /**
     * An index of -1 matches no adapter position, so no label starts highlighted.
     */
    public static CategoryFilterPopupWindow create(Context context, List<String> items) {
        return new CategoryFilterPopupWindow(context, items, -1);
    }

    public static CategoryFilterPopupWindow create(Context context, List<String> items,
            int selectedIndex) {
        return new CategoryFilterPopupWindow(context, items, selectedIndex);
    }

    private void initView() {
        if (adapter == null) {
            // The adapter only reports clicks; this lambda routes them to notifyItemChosen, which
            // also handles the dismiss.
            adapter = new CommonListAdapter(context, (position, item) -> {
                notifyItemChosen(position, item);
            }, selectedIndex);
            binding.rvList.setLayoutManager(new GridLayoutManager(context, 4));
            binding.rvList.setAdapter(adapter);

            // selectedIndex is handed to the adapter once here and is never updated, so the
            // highlight stays on the initial index for this popup's lifetime.
            adapter.setItems(items);
        }

        // The empty area around the grid acts as a tap-to-close backdrop.
        binding.emptyView.setOnClickListener(this::onCloseClicked);

        AppUtils.expandClickArea(binding.ivClose, 30);
        binding.ivClose.setOnClickListener(this::onConfirmClicked);
    }

    /**
     * Both the report and the dismiss happen only when a listener is set; without one, tapping a
     * label leaves the popup open.
     */
    private void notifyItemChosen(int position, String item) {
        if (choiceListener != null) {
            choiceListener.onChoiceItemPosition(position, item);
            dismiss();
        }
    }

    private void onCloseClicked(View view) {
        this.dismiss();
    }

    private void onConfirmClicked(View view) {
        this.dismiss();
    }

    /**
     * The window fills its parent with a translucent backdrop and no animation. Being focusable
     * and outside-touchable lets a tap outside the window close it.
     */
    private void setupWindow() {
        setContentView(binding.getRoot());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(0);
        setBackgroundDrawable(
                ContextCompat.getDrawable(context, R.color.color_66000000));
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
    }

    /**
     * Clears the anchor's selected state set in showAsDropDown; the null check keeps dismiss
     * working when no anchor was given.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        if (anchorView != null) {
            anchorView.setSelected(false);
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Showing is skipped when the hosting BaseActivity is no longer active, so nothing is
        // attached to a finishing screen.
        if (context instanceof BaseActivity) {
            if (!BaseActivity.isActive((BaseActivity) context)) {
                return;
            }
        }

        Configuration configuration = MainApplication.getInstance().getResources().getConfiguration();

        // On API 24 and later in portrait, the height is computed so the window ends above the
        // navigation bar. In every other case the MATCH_PARENT height from setupWindow is kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                || configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
            super.showAsDropDown(anchor, xoff, yoff);
        } else {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            // For example, a 1920-pixel screen, an anchor whose visible bottom is 300, a yoff of
            // 20 and a 120-pixel navigation bar give 1920 - 300 - 20 - 120 = 1480. The navigation
            // bar is subtracted only when the context is an Activity.
            int height =
                    DensityUtils.getScreenHeight(context) - visibleFrame.bottom - yoff;
            if (context instanceof Activity) {
                height -= DensityUtils.getNavigationBarHeight((Activity) context);
            }
            setHeight(height);
            super.showAsDropDown(anchor, xoff, yoff);
        }

        // Only the view passed to setAnchorView is marked, which need not be the anchor argument.
        if (anchorView != null) {
            anchorView.setSelected(true);
        }
    }

    /**
     * Margins apply to the grid inside the window, and the cast requires the grid's layout params
     * to be FrameLayout params. If the grid has no layout params yet, nothing changes. Returns
     * this for chaining.
     */
    public CategoryFilterPopupWindow setMargins(int leftMargin, int rightMargin, int topMargin,
            int bottomMargin) {
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) binding.rvList.getLayoutParams();

        if (layoutParams == null) {
            return this;
        }

        layoutParams.leftMargin = leftMargin;
        layoutParams.rightMargin = rightMargin;
        layoutParams.topMargin = topMargin;
        layoutParams.bottomMargin = bottomMargin;

        binding.rvList.setLayoutParams(layoutParams);

        return this;
    }

    /**
     * Receives the adapter position and text of the tapped label.
     */
    public interface ChoiceListener {
        void onChoiceItemPosition(int position, String item);
    }

    public CategoryFilterPopupWindow setAnchorView(View anchorView) {
        this.anchorView = anchorView;

        return this;
    }

    public CategoryFilterPopupWindow setChoiceListener(ChoiceListener choiceListener) {
        this.choiceListener = choiceListener;

        return this;
    }

    /**
     * 常规列表
     */
    static class CommonListAdapter extends RecyclerView.Adapter<CommonListAdapter.CategoryItemViewHolder> {
        Context context;
        LayoutInflater inflater;
        List<String> items = new ArrayList<>();

        ChoiceListener listener;

        /**
         * Position drawn as selected; it is fixed at construction, and -1 highlights nothing.
         */
        int selectedIndex;

        public CommonListAdapter(Context context, ChoiceListener listener, int selectedIndex) {
            this.context = context;
            this.listener = listener;
            this.selectedIndex = selectedIndex;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Copies the given labels into the adapter's own list and rebinds every row.
         */
        public void setItems(List<String> items) {
            this.items.clear();
            this.items.addAll(items);

            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public CategoryItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            CategoryFilterItemBinding binding =
                    DataBindingUtil.inflate(inflater, R.layout.item_category_filter, parent,
                            false);

            return new CategoryItemViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryItemViewHolder holder, int position) {
            // The selected position gets the selected state and text size 16, versus 13 for the
            // rest, in setTextSize's default scaled units.
            holder.binding.tvName.setSelected(position == selectedIndex);
            holder.binding.tvName.setTextSize(position == selectedIndex ? 16 : 13);

            holder.binding.tvName.setText(items.get(position));
            // The click handler captures the position at bind time. setItems rebinds every row, so
            // captured positions stay in step with the list.
            holder.binding.tvName.setOnClickListener(v -> onItemClicked(position, v));
        }

        private void onItemClicked(int position, View v) {
            if (listener != null) {
                listener.onChoiceItemPosition(position, items.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class CategoryItemViewHolder extends BindingViewHolder<CategoryFilterItemBinding> {
            public CategoryItemViewHolder(CategoryFilterItemBinding binding) {
                super(binding);
            }
        }
    }
}
