/*
 * Shows a list of strings as a drop-down pop-up, highlights one preselected row and reports the
 * chosen row to a listener. The factory methods copy the strings, set up a wrap-content, focusable
 * window that closes on outside touches, and build the adapter. A row tap passes from
 * CommonListAdapter through onItemChosen to the ChoiceItemListener, after which the window
 * dismisses itself. While the window is shown, the view given to setAnchorView stays in the
 * selected state, and the setters return this so they can be chained.
 */
package com.ximalaya.kidknowledge.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.base.BindingViewHolder;
import com.ximalaya.kidknowledge.databinding.PopupWindowCommonBinding;
import com.ximalaya.kidknowledge.databinding.PopupWindowItemBinding;
import com.ximalaya.kidknowledge.pages.course.category.CategoryDividerDecoration;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class CommonPopupWindow extends PopupWindow {

    private final Context context;
    private final PopupWindowCommonBinding binding;
    private CommonListAdapter adapter;

    /**
     * The window keeps its own copy of the strings, so later changes to the caller's list are not
     * seen.
     */
    private List<String> items = new ArrayList<>();
    private ChoiceItemListener itemListener;
    private View anchorView;
    /**
     * Row drawn as selected; create passes -1, which matches no row, so nothing is highlighted.
     */
    private int selectedPosition;

    private CommonPopupWindow(Context context, List<String> items, int initialPosition) {
        super(context);
        this.context = context;
        selectedPosition = initialPosition;
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.popup_window_common, null, false);

        this.items.clear();
        this.items.addAll(items);
        setupPopup();
        setupRecyclerView();
    }

    public static CommonPopupWindow create(Context context, List<String> data) {
        return new CommonPopupWindow(context, data, -1);
    }

    public static CommonPopupWindow createAtPosition(Context context, List<String> data, int initialPosition) {
        return new CommonPopupWindow(context, data, initialPosition);
    }

    private void setupRecyclerView() {
        // The adapter is built only once and receives the highlight index now; later changes to
        // selectedPosition do not reach it.
        if (adapter == null) {
            adapter = new CommonListAdapter(context, this::onItemChosen, selectedPosition);
            binding.rvList.setLayoutManager(new LinearLayoutManager(context));
            binding.rvList.addItemDecoration(new CategoryDividerDecoration(DensityUtils.dp2px(context, 16F),
                    DensityUtils.dp2px(context, 16F), 0, 0, ContextCompat.getColor(context, R.color.color_EDEDED)));
            binding.rvList.setAdapter(adapter);
            adapter.setItems(items);
        }
    }

    private void onItemChosen(int position, String item) {
        // Without a listener the tap is ignored and the window stays open.
        if (itemListener != null) {
            itemListener.onChoiceItemPosition(position, item);
            dismiss();
        }
    }

    private void setupPopup() {
        setContentView(binding.getRoot());
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.transparent));
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
    }

    @Override
    public void dismiss() {
        // The anchor highlight is cleared after closing, using the view from setAnchorView rather
        // than the view passed to showAsDropDown.
        super.dismiss();
        if (anchorView != null) {
            anchorView.setSelected(false);
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        // The view from setAnchorView is highlighted, and it may differ from anchor; it must be
        // set before showing for the highlight to appear.
        if (anchorView != null) {
            anchorView.setSelected(true);
        }
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        if (anchorView != null) {
            anchorView.setSelected(true);
        }
    }

    public CommonPopupWindow setMargins(int left, int right, int top, int bottom) {
        // The cast requires the list's parent to be a FrameLayout; if the list has no params, the
        // margins are left unchanged.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) binding.rvList.getLayoutParams();
        if (lp == null) {
            return this;
        }
        lp.leftMargin = left;
        lp.rightMargin = right;
        lp.topMargin = top;
        lp.bottomMargin = bottom;
        binding.rvList.setLayoutParams(lp);
        return this;
    }

    /**
     * Only stored here; it is marked selected on the next showAsDropDown and cleared on dismiss.
     */
    public CommonPopupWindow setAnchorView(View v) {
        anchorView = v;
        return this;
    }

    public CommonPopupWindow setItemListener(ChoiceItemListener listener) {
        itemListener = listener;
        return this;
    }

    static class CommonListAdapter extends RecyclerView.Adapter {

        /**
         * Describes the row-click lambda; together with the row index and view, it reports each
         * tap to the tracking agent.
         */
        private static JoinPoint.StaticPart lambdaClickJoinPoint = null;

        Context context;
        LayoutInflater inflater;
        List<String> items = new ArrayList<>();
        ChoiceItemListener listener;
        int selectedPosition;

        static {
            Factory factory = new Factory("CommonPopupWindow.java", CommonListAdapter.class);
            lambdaClickJoinPoint = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1002", "lambda$onBindViewHolder$0",
                            "com.ximalaya.kidknowledge.widgets.CommonPopupWindow$CommonListAdapter", "int:android.view.View",
                            "position:v", "", "void"), 197);
        }

        public void setItems(List<String> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public CommonListAdapter(Context context, ChoiceItemListener listener, int selectedPosition) {
            this.context = context;
            this.listener = listener;
            this.selectedPosition = selectedPosition;
            this.inflater = LayoutInflater.from(context);
        }

        @NonNull
        public CommonListViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
            return new CommonListViewHolder(DataBindingUtil.inflate(inflater, R.layout.item_popup_window, parent, false));
        }

        public void bindItem(@NonNull CommonListViewHolder holder, int position) {
            // A row shows as selected only when its index equals the fixed selectedPosition, so
            // taps do not move the highlight.
            holder.binding.popupText.setSelected(position == selectedPosition);
            holder.binding.popupText.setText(items.get(position));
            // The lambda captures the position at bind time, and that index is the one reported.
            holder.binding.popupText.setOnClickListener(v -> onItemClicked(position, v));
        }

        private void onItemClicked(int position, View v) {
            JoinPoint joinPoint = Factory.makeJP(lambdaClickJoinPoint, this, this, Conversions.intObject(position), v);
            // The tap is tracked before the listener runs; the listener here is
            // CommonPopupWindow.onItemChosen, so a tap ends in a dismiss when an item listener is
            // set.
            PluginAgent.getInstance().trackLambdaClick(joinPoint);
            if (listener != null) {
                listener.onChoiceItemPosition(position, items.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class CommonListViewHolder extends BindingViewHolder<PopupWindowItemBinding> {
            public CommonListViewHolder(PopupWindowItemBinding binding) {
                super(binding);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return createItemHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            // The cast holds because onCreateViewHolder only ever creates CommonListViewHolder.
            bindItem((CommonListAdapter.CommonListViewHolder) viewHolder, i);
        }
    }

    /**
     * Receives the index and text of the tapped row.
     */
    public interface ChoiceItemListener {
        void onChoiceItemPosition(int position, String item);
    }
}
