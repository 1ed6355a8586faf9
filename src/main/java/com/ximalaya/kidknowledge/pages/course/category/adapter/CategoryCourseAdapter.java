/*
 * Binds RankItemBean entries into item_category_course rows, giving each row the bean, the shared
 * CourseCategoryViewModel and its position. Creation and binding follow the same two-step path as
 * the other binders: onCreateViewHolder delegates to createCourseViewHolder, and onBindViewHolder
 * casts and delegates to bindRankItem.
 */
package com.ximalaya.kidknowledge.pages.course.category.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.base.BindingViewHolder;
import com.ximalaya.kidknowledge.databinding.CategoryCourseItemBinding;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;
import com.ximalaya.kidknowledge.pages.course.category.CourseCategoryViewModel;
import com.ximalaya.kidknowledge.pages.rank.bean.RankItemBean;

public class CategoryCourseAdapter extends BaseItemViewBinder {
    CourseCategoryViewModel listener;

    public CategoryCourseAdapter(CourseCategoryViewModel listener) {
        this.listener = listener;
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return this.createCourseViewHolder(inflater, parent);
    }

    @NonNull
    protected CategoryCourseViewHolder createCourseViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new CategoryCourseViewHolder(DataBindingUtil.inflate(inflater, R.layout.item_category_course, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The casts assume this binder is registered only for RankItemBean and gets holders it
        // created; other types throw ClassCastException.
        this.bindRankItem((CategoryCourseViewHolder) holder, (RankItemBean) item);
    }

    protected void bindRankItem(@NonNull CategoryCourseViewHolder holder, @NonNull RankItemBean item) {
        // Base binding runs first, then the holder's own variables are set.
        super.onBindViewHolder(holder, item);
        holder.bind(item, this.listener, this.getPosition(holder));
    }

    public static class CategoryCourseViewHolder extends BindingViewHolder<CategoryCourseItemBinding> {
        public CategoryCourseViewHolder(CategoryCourseItemBinding binding) {
            super(binding);
        }

        /**
         * Variable names in the layout differ from the argument names: the bean goes to item, the
         * view model to category, and the position to count.
         */
        public void bind(RankItemBean item, CourseCategoryViewModel listener, int position) {
            this.binding.setItem(item);
            this.binding.setCategory(listener);
            this.binding.setCount(position);
            // Applies the bindings immediately, so recycled rows show the new bean before drawing.
            this.binding.executePendingBindings();
        }
    }
}
