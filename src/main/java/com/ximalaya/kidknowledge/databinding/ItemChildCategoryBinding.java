/*
 * Gives typed access to the item_child_category layout. The static inflate and bind factories
 * create a binding or attach one to an existing view, and the binding exposes the layout's single
 * TextView. The category bean sits in a bindable field that a concrete subclass fills through
 * setCategory. The factories without a component argument pass DataBindingUtil's default component
 * on to the deprecated overloads, which do the actual inflation or binding against the layout id.
 */
package com.ximalaya.kidknowledge.databinding;

import com.ximalaya.kidknowledge.R;

public abstract class ItemChildCategoryBinding extends androidx.databinding.ViewDataBinding {
    @androidx.annotation.NonNull
    public final android.widget.TextView categoryName;
    @androidx.databinding.Bindable
    protected com.ximalaya.kidknowledge.pages.course.category.bean.CategoryBean mCategory;
    /**
     * _localFieldCount goes to ViewDataBinding to size its table of observed fields; the concrete
     * subclass passes 1, for the category.
     */
    protected ItemChildCategoryBinding(java.lang.Object _bindingComponent, android.view.View _root, int _localFieldCount
        , android.widget.TextView categoryName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.categoryName = categoryName;
    }
    /**
     * Abstract so the concrete binding can also register change observation and schedule a rebind
     * when the category is replaced.
     */
    public abstract void setCategory(@androidx.annotation.Nullable com.ximalaya.kidknowledge.pages.course.category.bean.CategoryBean Category);
    @androidx.annotation.Nullable
    public com.ximalaya.kidknowledge.pages.course.category.bean.CategoryBean getCategory() {
        return mCategory;
    }
    @androidx.annotation.NonNull
    public static ItemChildCategoryBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @androidx.annotation.NonNull
    @Deprecated
    public static ItemChildCategoryBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable java.lang.Object component) {
        // The cast holds because inflateInternal returns the binding generated for
        // R.layout.item_child_category.
        return (ItemChildCategoryBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.item_child_category, root, attachToRoot, component);
    }
    @androidx.annotation.NonNull
    public static ItemChildCategoryBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @androidx.annotation.NonNull
    @Deprecated
    public static ItemChildCategoryBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable java.lang.Object component) {
        // Inflates with no parent, so the view comes back detached and without parent layout
        // params.
        return (ItemChildCategoryBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.item_child_category, null, false, component);
    }
    /**
     * Wraps a view that has already been inflated from this layout instead of inflating a new one.
     */
    public static ItemChildCategoryBinding bind(@androidx.annotation.NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemChildCategoryBinding bind(@androidx.annotation.NonNull android.view.View view, @androidx.annotation.Nullable java.lang.Object component) {
        return (ItemChildCategoryBinding)bind(component, view, R.layout.item_child_category);
    }
}
