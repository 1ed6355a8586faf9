/*
 * Binding class for the network-error layout. It exposes the back button, action button, cover
 * image, subtitle and title as non-null fields. The static inflate and bind overloads all reach
 * R.layout.fragment_network_error, either directly or through the overload that takes a component.
 */
package com.ximalaya.kidknowledge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.widgets.ShapedImageView;

public abstract class FragmentNetworkErrorBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final ShapedImageView coverImage;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  /**
   * Subclasses must pass the five views in exactly this parameter order. For example,
   * FragmentNetworkErrorBindingImpl passes bindings[5] first as the back button.
   */
  protected FragmentNetworkErrorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView backButton, Button actionButton, ShapedImageView coverImage,
      TextView subtitleText, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backButton = backButton;
    this.actionButton = actionButton;
    this.coverImage = coverImage;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  /**
   * Inflates with the default binding component. With attachToRoot false, the caller must add the
   * root view itself.
   */
  @NonNull
  public static FragmentNetworkErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentNetworkErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The common inflate path for a given parent. The view tree is built from
    // R.layout.fragment_network_error, and the binding instance is created for that layout.
    return ViewDataBinding.<FragmentNetworkErrorBinding>inflateInternal(inflater, R.layout.fragment_network_error, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentNetworkErrorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the caller must attach the root view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentNetworkErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentNetworkErrorBinding>inflateInternal(inflater, R.layout.fragment_network_error, null, false, component);
  }

  /**
   * Wraps a view already inflated from this layout, using the default component.
   */
  public static FragmentNetworkErrorBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentNetworkErrorBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast fails if the view was not inflated from fragment_network_error.
    return (FragmentNetworkErrorBinding)bind(component, view, R.layout.fragment_network_error);
  }
}
