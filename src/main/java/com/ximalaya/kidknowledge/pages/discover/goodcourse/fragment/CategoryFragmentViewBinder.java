/*
 * Renders one list item that shows course categories as tappable chips in a flow layout, for a
 * multitype RecyclerView adapter. The adapter gets a holder inflated from the chooser layout
 * through onCreateViewHolder. onBindViewHolder then hands the bean to bindCategories, which
 * rebuilds one chip per category and records the holder for getBoundHolder. Each chip's click goes
 * to the protected onCategoryClicked hook with its own category.
 */
package com.ximalaya.kidknowledge.pages.discover.goodcourse.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.category.BaseCategoriesBean;
import com.ximalaya.kidknowledge.bean.category.BaseCategory;
import com.ximalaya.kidknowledge.widgets.FlowLayout;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;

import me.drakeet.multitype.ItemViewBinder;

/**
 *
 * 精品课列表 类目选择框列表
 *
 * */
public class CategoryFragmentViewBinder extends ItemViewBinder {

    /**
     * Last holder passed to bindCategories; it stays null until the first bind.
     */
    private CategoryViewHolder boundHolder;

    private Activity activity;

    private static final String TAG = CategoryFragmentViewBinder.class.getSimpleName();

    public static final class CategoryViewHolder extends RecyclerView.ViewHolder {
        public FlowLayout flowLayout;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            this.flowLayout = (FlowLayout) itemView.findViewById(R.id.layout_container);
            this.flowLayout.setLine(2);
        }
    }

    public CategoryFragmentViewBinder(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    protected CategoryViewHolder createChooserHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        // The root is used only for layout params (attachToRoot is false), because the
        // RecyclerView attaches the item view itself.
        return new CategoryViewHolder(inflater.inflate(R.layout.layout_choose_category, root, false));
    }

    @Nullable
    public CategoryViewHolder getBoundHolder() {
        return this.boundHolder;
    }

    protected void bindCategories(@NonNull CategoryViewHolder holder, @NonNull BaseCategoriesBean baseCategoriesBean) {
        // Holders are recycled, so chips from an earlier bind must be removed; without this each
        // rebind would add a second set.
        holder.flowLayout.removeAllViews();
        for(int i = 0; i < baseCategoriesBean.data.size(); ++i) {
            // Each chip gets its own params object; -2 matches the platform's WRAP_CONTENT for
            // both width and height.
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(-2, -2);
            params.topMargin = DensityUtils.dipToPx(activity, 10);
            params.leftMargin = DensityUtils.dipToPx(activity, 8);
            View view = createCategoryView(baseCategoriesBean.data.get(i), i);
            holder.flowLayout.addView(view, params);
        }
        this.boundHolder = holder;
    }

    private View createCategoryView(final BaseCategory category, int index) {
        // Inflated with no parent, so the XML root's layout attributes are not applied; the params
        // given to addView in bindCategories set size and margins instead.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_good_course_category, null, false);
        TextView textView = view.findViewById(R.id.tv_name);
        textView.setText(category.categoryName);
        view.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // The listener captures this chip's category, so each chip reports its own entry
                // and not the last one in the loop.
                CategoryFragmentViewBinder.this.onCategoryClicked(category);
            }
        });
        return view;
    }

    /**
     * Static, so one timestamp is shared by every binder instance in the process.
     */
    private static long lastClickTime;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object obj) {
        // The casts assume the adapter registers this binder only for BaseCategoriesBean items;
        // any other item type throws ClassCastException here.
        bindCategories((CategoryViewHolder) holder, (BaseCategoriesBean) obj);
    }

    // Clicks closer than 800 ms to the previous one are treated as repeats
    protected void onCategoryClicked(BaseCategory  baseCategory) {
        if(System.currentTimeMillis() - lastClickTime < 800L) {
            lastClickTime = System.currentTimeMillis();
        }else {
            lastClickTime = System.currentTimeMillis();
        }
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        // Delegates to createChooserHolder so the inflation step can be overridden separately.
        return createChooserHolder(inflater,container);
    }
}
