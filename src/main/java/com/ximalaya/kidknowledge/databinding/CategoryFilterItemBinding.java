/*
 * Declares the binding for the item_category_filter layout, whose only referenced view is the name
 * TextView; it declares no bindable variables. Every static inflate and bind method passes
 * R.layout.item_category_filter to ViewDataBinding, so callers get the concrete binding for that
 * layout.
 */
package com.ximalaya.kidknowledge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.ximalaya.kidknowledge.R;

public abstract class CategoryFilterItemBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final TextView tvName;
    /**
     * tvName is supplied by the subclass from its mapped views, and _localFieldCount is the number
     * of observable fields that the subclass watches.
     */
    protected CategoryFilterItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView tvName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvName = tvName;
    }
    /**
     * Inflates without a parent container and with the default binding component.
     */
    @androidx.annotation.NonNull
    public static CategoryFilterItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @androidx.annotation.NonNull
    public static CategoryFilterItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Every inflate path ends here or in the next overload; root and attachToRoot behave as in
     * LayoutInflater.inflate, and the result is cast to this class.
     */
    @androidx.annotation.NonNull
    @Deprecated
    public static CategoryFilterItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
        return (CategoryFilterItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_category_filter, root, attachToRoot, component);
    }
    @androidx.annotation.NonNull
    @Deprecated
    public static CategoryFilterItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable Object component) {
        return (CategoryFilterItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_category_filter, null, false, component);
    }
    /**
     * Wraps a view already inflated from item_category_filter instead of inflating a new one,
     * using the default binding component.
     */
    public static CategoryFilterItemBinding bind(@androidx.annotation.NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static CategoryFilterItemBinding bind(@androidx.annotation.NonNull View view, @androidx.annotation.Nullable Object component) {
        return (CategoryFilterItemBinding)bind(component, view, R.layout.item_category_filter);
    }
}
