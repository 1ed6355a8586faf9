/*
 * Fills item_child_category rows from CategoryBean. Unlike the sibling binders it takes no
 * listener. Its holder writes the category name straight into the categoryName view and also hands
 * the bean to the layout's category variable.
 */
package com.ximalaya.kidknowledge.pages.course.category.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.base.BindingViewHolder;
import com.ximalaya.kidknowledge.databinding.ItemChildCategoryBinding;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;
import com.ximalaya.kidknowledge.pages.course.category.bean.CategoryBean;

public class ChildCategoryAdapter extends BaseItemViewBinder {
	
	@Override
	@NonNull
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
		return this.createChildViewHolder(inflater, parent);
	}
	
	@NonNull
	public ChildCategoryElement createChildViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
		return new ChildCategoryElement((ItemChildCategoryBinding) DataBindingUtil.inflate(inflater, R.layout.item_child_category, parent, false));
	}
	
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
		// The casts assume only CategoryBean items and holders built by createChildViewHolder
		// reach this binder.
		this.bindChildCategory((ChildCategoryElement) holder, (CategoryBean) item);
	}
	
	public void bindChildCategory(@NonNull ChildCategoryElement holder, @NonNull CategoryBean item) {
		super.onBindViewHolder(holder, item);
		holder.bindCategory(item);
	}
	
	public static class ChildCategoryElement extends BindingViewHolder<ItemChildCategoryBinding> {
		/**
		 * The constructor and bindCategory are private, but the enclosing adapter can still call
		 * them because Java lets an outer class reach a nested class's private members; no other
		 * class can build or bind this holder.
		 */
		private ChildCategoryElement(ItemChildCategoryBinding binding) {
			super(binding);
		}
		
		private void bindCategory(CategoryBean item) {
			((ItemChildCategoryBinding) this.binding).categoryName.setText(item.getCategoryName());
			this.binding.setCategory(item);
			this.binding.executePendingBindings();
		}
	}
}
