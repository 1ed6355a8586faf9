/*
 * Exposes the category-filter popup's empty view, close icon and list as final fields for callers
 * that fill and control them. It has no bindable variable. The inflate overloads create
 * R.layout.popup_window_category_filter and the bind overloads wrap an existing view of it. Each
 * overload ends in ViewDataBinding with either a given component or DataBindingUtil's default.
 */
package com.ximalaya.kidknowledge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;

/**
 * Abstract; a concrete subclass locates the views and passes them to the constructor.
 */
public abstract class PopupWindowCategoryFilterBinding extends ViewDataBinding {
  @NonNull
  public final View emptyView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final RecyclerView rvList;

  /**
   * The constructor only stores the views it is given, already cast from the binding array;
   * _localFieldCount goes to the base class for observed-field tracking.
   */
  protected PopupWindowCategoryFilterBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View emptyView, ImageView ivClose, RecyclerView rvList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyView = emptyView;
    this.ivClose = ivClose;
    this.rvList = rvList;
  }

  @NonNull
  public static PopupWindowCategoryFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component so that every inflation path shares one inflateInternal call.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PopupWindowCategoryFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PopupWindowCategoryFilterBinding>inflateInternal(inflater, R.layout.popup_window_category_filter, root, attachToRoot, component);
  }

  @NonNull
  public static PopupWindowCategoryFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the popup root is inflated detached, which fits content
    // handed to a popup instead of a parent view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PopupWindowCategoryFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<PopupWindowCategoryFilterBinding>inflateInternal(inflater, R.layout.popup_window_category_filter, null, false, component);
  }

  public static PopupWindowCategoryFilterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PopupWindowCategoryFilterBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of popup_window_category_filter; the base lookup result is cast to
    // this type.
    return (PopupWindowCategoryFilterBinding)bind(component, view, R.layout.popup_window_category_filter);
  }
}
