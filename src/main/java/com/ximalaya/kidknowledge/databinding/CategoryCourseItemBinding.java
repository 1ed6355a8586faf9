/*
 * Declares the binding for the item_category_course layout. It holds direct references to the
 * row's cover image and six text views, plus three bindable values: a count, a RankItemBean item
 * and a CourseCategoryViewModel. A concrete subclass turns those values into view state. Every
 * static inflate and bind method resolves to ViewDataBinding.inflateInternal or bind with
 * R.layout.item_category_course, so callers get the subclass instance for that layout. The getters
 * read the protected fields that the subclass setters fill.
 */
package com.ximalaya.kidknowledge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.pages.course.category.CourseCategoryViewModel;
import com.ximalaya.kidknowledge.pages.rank.bean.RankItemBean;

/**
 * Abstract so that the subclass can own the dirty-bit bookkeeping and the actual writes to the
 * views.
 */
public abstract class CategoryCourseItemBinding extends ViewDataBinding {
    /**
     * The three bindable fields are written by the subclass setters, and each may be null; the
     * getters below return them as stored.
     */
    @androidx.databinding.Bindable
    protected Integer mCount;
    @androidx.databinding.Bindable
    protected RankItemBean mItem;
    @androidx.databinding.Bindable
    protected CourseCategoryViewModel mCategory;
    @androidx.annotation.NonNull
    public final ImageView ivCover;
    @androidx.annotation.NonNull
    public final TextView tvDuration;
    @androidx.annotation.NonNull
    public final TextView tvLecturer;
    @androidx.annotation.NonNull
    public final TextView tvLecturerBack;
    @androidx.annotation.NonNull
    public final TextView tvSubtitle;
    @androidx.annotation.NonNull
    public final TextView tvTitle;
    @androidx.annotation.NonNull
    public final TextView tvPlayCount;
    /**
     * Receives the views already resolved from the layout in a fixed order; _localFieldCount tells
     * ViewDataBinding how many observable fields the subclass will register. The last view
     * argument, tvUpdate, is the one kept in tvPlayCount, so a subclass must pass the views in
     * exactly this parameter order.
     */
    protected CategoryCourseItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView ivCover, TextView tvDuration, TextView tvLecturer, TextView tvLecturerBack,
        TextView tvSubtitle, TextView tvTitle, TextView tvUpdate) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivCover = ivCover;
        this.tvDuration = tvDuration;
        this.tvLecturer = tvLecturer;
        this.tvLecturerBack = tvLecturerBack;
        this.tvSubtitle = tvSubtitle;
        this.tvTitle = tvTitle;
        this.tvPlayCount = tvUpdate;
    }
    /**
     * Setters are abstract so that the subclass can both store the value and mark its own part of
     * the view as needing a rebind.
     */
    public abstract void setCategory(@androidx.annotation.Nullable CourseCategoryViewModel category);
    @androidx.annotation.Nullable
    public CourseCategoryViewModel getCategory() {
        return mCategory;
    }
    public abstract void setCount(@androidx.annotation.Nullable Integer count);
    @androidx.annotation.Nullable
    public Integer getCount() {
        return mCount;
    }
    public abstract void setItem(@androidx.annotation.Nullable RankItemBean item);
    @androidx.annotation.Nullable
    public RankItemBean getItem() {
        return mItem;
    }
    /**
     * Inflates with no parent container and the default binding component, so the root gets no
     * layout params from a parent until it is added to one.
     */
    @androidx.annotation.NonNull
    public static CategoryCourseItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @androidx.annotation.NonNull
    public static CategoryCourseItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Every inflate overload ends here or in the next method; the cast holds because the layout id
     * ties the inflated view to this binding class.
     */
    @androidx.annotation.NonNull
    @Deprecated
    public static CategoryCourseItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
        return (CategoryCourseItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_category_course, root, attachToRoot, component);
    }
    @androidx.annotation.NonNull
    @Deprecated
    public static CategoryCourseItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable Object component) {
        return (CategoryCourseItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_category_course, null, false, component);
    }
    /**
     * Wraps a view already inflated from item_category_course instead of inflating a new one,
     * using the default binding component.
     */
    public static CategoryCourseItemBinding bind(@androidx.annotation.NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static CategoryCourseItemBinding bind(@androidx.annotation.NonNull View view, @androidx.annotation.Nullable Object component) {
        return (CategoryCourseItemBinding)bind(component, view, R.layout.item_category_course);
    }
}
