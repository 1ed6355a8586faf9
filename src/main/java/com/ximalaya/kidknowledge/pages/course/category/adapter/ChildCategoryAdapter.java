package com.ximalaya.kidknowledge.pages.course.category.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.ah;
import androidx.databinding.m;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.base.BindingViewHolder;
import com.ximalaya.kidknowledge.databinding.ItemChildCategoryBinding;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;
import com.ximalaya.kidknowledge.pages.course.category.bean.CategoryBean;

/**
 * Binds CategoryBean rows into item_child_category. Unlike CategoryAdapter, it holds no listener
 * and passes no position.
 */
public class ChildCategoryAdapter extends BaseItemViewBinder {
	
	@Override
	@ah
	public RecyclerView.w onCreateViewHolder(@ah LayoutInflater inflater, @ah ViewGroup parent) {
		return this.createChildViewHolder(inflater, parent);
	}
	
	@ah
	public ChildCategoryElement createChildViewHolder(@ah LayoutInflater inflater, @ah ViewGroup parent) {
		return new ChildCategoryElement((ItemChildCategoryBinding) m.a(inflater, R.layout.item_child_category, parent, false));
	}
	
	@Override
	public void onBindViewHolder(@ah RecyclerView.w holder, @ah Object item) {
		this.bindChildCategory((ChildCategoryElement) holder, (CategoryBean) item);
	}
	
	public void bindChildCategory(@ah ChildCategoryElement holder, @ah CategoryBean item) {
		super.onBindViewHolder(holder, item);
		holder.bindCategory(item);
	}
	
	public static class ChildCategoryElement extends BindingViewHolder<ItemChildCategoryBinding> {
		/**
		 * The constructor is private, so holders are made only through createChildViewHolder.
		 */
		private ChildCategoryElement(ItemChildCategoryBinding binding) {
			super(binding);
		}
		
		/**
		 * Sets the name text directly and also hands the item to the binding's category variable.
		 */
		private void bindCategory(CategoryBean item) {
			((ItemChildCategoryBinding) this.binding).categoryName.setText(item.getCategoryName());
			this.binding.setCategory(item);
			this.binding.c();
		}
	}
}
