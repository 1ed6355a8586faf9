/*
 * Abstract data-binding holder for the popup window item layout, exposing its one text view. It
 * declares no bindable variables, so callers set content on popupText directly. Every inflate and
 * bind overload resolves to R.layout.item_popup_window and uses the DataBindingUtil default
 * component when none is passed.
 */
package com.ximalaya.kidknowledge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ximalaya.kidknowledge.R;

public abstract class PopupWindowItemBinding extends ViewDataBinding {
  @androidx.annotation.NonNull
  public final TextView popupText;

  /**
   * The text view is stored as final, so it cannot be swapped after binding.
   */
  protected PopupWindowItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView popupText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.popupText = popupText;
  }

  @androidx.annotation.NonNull
  public static PopupWindowItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @androidx.annotation.NonNull
  public static PopupWindowItemBinding inflate(
      @androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root,
      boolean attachToRoot, @androidx.annotation.Nullable Object component) {
    // The cast fails with ClassCastException if the layout resolves to a binding of another type.
    return (PopupWindowItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_popup_window, root, attachToRoot, component);
  }

  @androidx.annotation.NonNull
  public static PopupWindowItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @androidx.annotation.NonNull
  public static PopupWindowItemBinding inflate(
      @androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable Object component) {
    // Inflates with no parent, so the caller must supply layout params when adding the view to a
    // container.
    return (PopupWindowItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_popup_window, null, false, component);
  }

  public static PopupWindowItemBinding bind(@androidx.annotation.NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PopupWindowItemBinding bind(@androidx.annotation.NonNull View view,
      @androidx.annotation.Nullable Object component) {
    // Expects a view inflated from item_popup_window; any other layout makes the cast fail.
    return (PopupWindowItemBinding)bind(component, view, R.layout.item_popup_window);
  }
}
