/*
 * Binding class for the layout shown when there is no class content. It exposes the root
 * ConstraintLayout, cover image, subtitle and title as non-null fields. The static inflate and
 * bind factories all resolve to R.layout.fragment_none_class_content.
 */
package com.ximalaya.kidknowledge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.widgets.ShapedImageView;

public abstract class FragmentNoneClassContentBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ShapedImageView coverImage;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  /**
   * Subclasses supply the views in this order, with the root layout first.
   */
  protected FragmentNoneClassContentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout rootLayout, ShapedImageView coverImage,
      TextView subtitleText, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rootLayout = rootLayout;
    this.coverImage = coverImage;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  /**
   * Inflates with the default binding component and attaches to root only when attachToRoot is
   * true.
   */
  @NonNull
  public static FragmentNoneClassContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentNoneClassContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The common inflate path for a given parent. It always uses
    // R.layout.fragment_none_class_content.
    return ViewDataBinding.<FragmentNoneClassContentBinding>inflateInternal(inflater, R.layout.fragment_none_class_content, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentNoneClassContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and the default component, so the caller must attach the root view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentNoneClassContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentNoneClassContentBinding>inflateInternal(inflater, R.layout.fragment_none_class_content, null, false, component);
  }

  /**
   * Binds a view that already exists, using the default component.
   */
  public static FragmentNoneClassContentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentNoneClassContentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast fails if the view came from a different layout.
    return (FragmentNoneClassContentBinding)bind(component, view, R.layout.fragment_none_class_content);
  }
}
