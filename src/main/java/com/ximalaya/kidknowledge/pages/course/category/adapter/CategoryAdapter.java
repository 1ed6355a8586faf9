/*
 * Binds CategoryBean items to item_course_category rows in a multi-type list. Creation goes
 * through createCategoryViewHolder. Binding goes through bindCategory, which first runs the base
 * binder's own binding and then hands the bean, the shared CourseCategoryViewModel and the
 * holder's position to the row's binding variables.
 */
package com.ximalaya.kidknowledge.pages.course.category.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.base.BindingViewHolder;
import com.ximalaya.kidknowledge.databinding.ItemCourseCategoryBinding;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;
import com.ximalaya.kidknowledge.pages.course.category.CourseCategoryViewModel;
import com.ximalaya.kidknowledge.pages.course.category.bean.CategoryBean;

public class CategoryAdapter extends BaseItemViewBinder {
	/**
	 * One view model instance is shared by every row and reaches the layout as its listener
	 * variable.
	 */
	CourseCategoryViewModel listener;
	
	public CategoryAdapter(CourseCategoryViewModel listener) {
		this.listener = listener;
	}
	
	@Override
	@NonNull
	protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
		return this.createCategoryViewHolder(inflater, parent);
	}
	
	@NonNull
	protected CategoryElement createCategoryViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
		return new CategoryElement(DataBindingUtil.inflate(inflater, R.layout.item_course_category, parent, false));
	}
	
	@Override
	protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
		// The casts assume this binder is registered only for CategoryBean and receives holders it
		// created; anything else throws ClassCastException.
		this.bindCategory((CategoryElement) holder, (CategoryBean) item);
	}
	
	protected void bindCategory(@NonNull CategoryElement holder, @NonNull CategoryBean item) {
		super.onBindViewHolder(holder, item);
		// Position is read from the holder at bind time, so the layout receives the row's current
		// position rather than one stored earlier.
		holder.bind(item, this.listener, this.getPosition(holder));
	}
	
	public static class CategoryElement extends BindingViewHolder<ItemCourseCategoryBinding> {
		
		public CategoryElement(ItemCourseCategoryBinding binding) {
			super(binding);
		}
		
		public void bind(CategoryBean item, CourseCategoryViewModel listener, int position) {
			this.binding.setCategory(item);
			this.binding.setPosition(position);
			this.binding.setListener(listener);
			// Applies the variables at once instead of on the next frame, so a recycled row does
			// not briefly show the previous item.
			this.binding.executePendingBindings();
		}
	}
}
