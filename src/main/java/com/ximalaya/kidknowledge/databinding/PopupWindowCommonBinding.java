/*
 * Exposes the common popup's list as a final field so callers can attach an adapter and items. It
 * has no bindable variable. The inflate overloads create R.layout.popup_window_common and the bind
 * overloads wrap an existing view of it, each ending in ViewDataBinding with a given component or
 * DataBindingUtil's default.
 */
package com.ximalaya.kidknowledge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;

/**
 * Abstract; a concrete subclass locates the list and passes it in.
 */
public abstract class PopupWindowCommonBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView rvList;

  /**
   * Stores the list received from the subclass, already cast; _localFieldCount is passed to the
   * base class.
   */
  protected PopupWindowCommonBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView rvList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rvList = rvList;
  }

  @NonNull
  public static PopupWindowCommonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Forwards the default component so that every inflation path reaches the same inflateInternal
    // call.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PopupWindowCommonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PopupWindowCommonBinding>inflateInternal(inflater, R.layout.popup_window_common, root, attachToRoot, component);
  }

  @NonNull
  public static PopupWindowCommonBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, leaving the caller to place the root, for
    // example into a popup window.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PopupWindowCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<PopupWindowCommonBinding>inflateInternal(inflater, R.layout.popup_window_common, null, false, component);
  }

  public static PopupWindowCommonBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PopupWindowCommonBinding bind(@NonNull View view, @Nullable Object component) {
    // The view is expected to be the root of popup_window_common; the lookup result is cast to
    // this type.
    return (PopupWindowCommonBinding)bind(component, view, R.layout.popup_window_common);
  }
}
