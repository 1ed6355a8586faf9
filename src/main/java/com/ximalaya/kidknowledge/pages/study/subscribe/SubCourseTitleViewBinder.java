/*
 * Renders the subscription list's header row and owns the drop-down that switches its sort order.
 * bindTitle remembers the row and switch view it bound last. showPopup builds a popup below that
 * switch, sized to the space left under the row. onClick routes taps from the switch, the popup
 * backdrop and both sort options by view id. Picking an option first tells the SubscribeView, then
 * closes the popup and stores the choice in shared preferences, which the fragment reads back when
 * it creates its view.
 */
package com.ximalaya.kidknowledge.pages.study.subscribe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.config.AppConstants;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;

import me.drakeet.multitype.ItemViewBinder;

import org.aspectj.lang.JoinPoint;

//绑定头部
public class SubCourseTitleViewBinder extends ItemViewBinder<TabItem, SubCourseTitleViewBinder.TitleViewHolder> implements View.OnClickListener {
    @Nullable
    private Context context;
    /**
     * Supplies the current order, the load-more flag and the free height below the list, and
     * receives the chosen order.
     */
    private SubscribeContract.SubscribeView listener;
    private PopupWindow popupWindow;

    /**
     * Both come from the most recent bindTitle call: showPopup anchors to switchView and subtracts
     * itemView's height, and does nothing before the first bind.
     */
    private View switchView;
    private View itemView;

    public SubCourseTitleViewBinder(@Nullable Context context, @NonNull SubscribeContract.SubscribeView listener) {
        this.context = context;
        this.listener = listener;

    }

    @NonNull
    @Override
    protected TitleViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        View itemView = layoutInflater.inflate(R.layout.layout_subscribe_course_title, parent, false);
        return new TitleViewHolder(itemView);
    }

    static final View inflateLayout(SubCourseTitleViewBinder binder, LayoutInflater inflater, int resource, ViewGroup root,
                                    boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    static final View inflateLayoutWithoutRoot(SubCourseTitleViewBinder binder, LayoutInflater inflater, int resource, ViewGroup root,
                                               JoinPoint joinPoint) {
        return inflater.inflate(resource, root);
    }

    @Override
    protected void onBindViewHolder(@NonNull TitleViewHolder holder, @NonNull TabItem item) {
        bindTitle(holder, item);
    }

    /**
     * Each bind overwrites the cached row and switch view, so the popup follows whichever header
     * row was bound last.
     */
    protected void bindTitle(@NonNull TitleViewHolder holder, @NonNull TabItem item) {
        itemView = holder.itemView;
        switchView = holder.switchLayout;
        holder.titleText.setText(item.label);
        holder.subtitleText.setText(item.selected ? "" : "");
        holder.switchLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Taps arrive from the header switch (opens), the popup's root container (closes) and the
        // two sort options; any other id is ignored.
        switch (view.getId()) {
            case R.id.llSwitch:
                showPopup();
                break;
            case R.id.container:
                dismissPopup();
                break;

            // tvUpdateTime selects false and tvOrderTime true; the view is updated before the
            // preference is written, and apply() stores the value asynchronously.
            case R.id.tvUpdateTime:
                listener.setOrderByTime(false);
                dismissPopup();
                if (null != context) {
                    SharedPreferences.Editor editor = context.getSharedPreferences(AppConstants.SUBSCRIBE_COURSE_KEY, Context.MODE_PRIVATE).edit();
                    editor.putBoolean(AppConstants.SUBSCRIBE_COURSE_SORT_KEY, false).apply();
                }
                break;

            case R.id.tvOrderTime:
                listener.setOrderByTime(true);
                dismissPopup();
                if (null != context) {
                    SharedPreferences.Editor editor = context.getSharedPreferences(AppConstants.SUBSCRIBE_COURSE_KEY, Context.MODE_PRIVATE).edit();
                    editor.putBoolean(AppConstants.SUBSCRIBE_COURSE_SORT_KEY, true).apply();
                }
                break;
            default:
                break;
        }
    }

    @SuppressLint("InflateParams")
    private void showPopup() {
        // Opens only with a context, a bound row and load-more reported as disabled; otherwise the
        // tap has no effect.
        if (context != null && null != switchView && !listener.isLoadMoreEnabled()) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (null == inflater) return;
            context.getResources();
            // Null root because the PopupWindow hosts the view, which is why the lint warning is
            // suppressed.
            View view = inflater.inflate(R.layout.popuwindow_switch_subscribe_course, null);
            ConstraintLayout container = view.findViewById(R.id.container);
            TextView updateTimeTextView = view.findViewById(R.id.tvUpdateTime);
            TextView orderByTimeTextView = view.findViewById(R.id.tvOrderTime);
            // The option matching the current order gets one color resource and the other option
            // the second; orderBy true highlights tvOrderTime.
            boolean orderBy = listener.isOrderByTime();

            updateTimeTextView.setTextColor(orderBy ? ContextCompat.getColor(context, R.color.color_191F25) : ContextCompat.getColor(context, R.color.color_0084FF));
            orderByTimeTextView.setTextColor(orderBy ? ContextCompat.getColor(context, R.color.color_0084FF) : ContextCompat.getColor(context, R.color.color_191F25));

            container.setOnClickListener(this);
            updateTimeTextView.setOnClickListener(this);
            orderByTimeTextView.setOnClickListener(this);

            // The popup fills the space under the header: 1620 px remaining with a 120 px row
            // gives a 1500 px popup.
            int windowHeight = listener.getRemainingHeight();
            int itemHeight = itemView.getHeight();

            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, windowHeight - itemHeight);
            // Shown 14 dp below the switch; focus and outside-touch flags are set after showing,
            // so update() applies them to the visible window.
            popupWindow.showAsDropDown(switchView, 0, DensityUtils.dp2px(context, 14.0F));
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.update();
        }
    }

    private void dismissPopup() {
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    protected static class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView subtitleText;
        public LinearLayout switchLayout;

        TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title);
            subtitleText = (TextView) itemView.findViewById(R.id.more);
            switchLayout = (LinearLayout) itemView.findViewById(R.id.llSwitch);
        }
    }
}
