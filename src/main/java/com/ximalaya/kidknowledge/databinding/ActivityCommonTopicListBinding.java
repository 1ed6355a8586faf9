/*
 * Exposes the views of the topic-list screen layout as final fields and holds the TopicViewModel
 * the layout binds to. The inflate overloads create R.layout.activity_common_topic_list, and the
 * bind overloads wrap a view already built from it. Every overload ends in a ViewDataBinding call,
 * with either a caller-given component or the default from DataBindingUtil. The constructor only
 * stores view references; a subclass decides how they are found and what setViewModel does.
 */
package com.ximalaya.kidknowledge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.pages.topic.TopicViewModel;
import com.ximalaya.kidknowledge.widgets.loadinglayout.LoadingLayout;
import com.ximalaya.kidknowledge.widgets.tablayout.MTabLayout;

/**
 * Abstract so that setViewModel and the rebinding it triggers are supplied by a concrete subclass.
 */
public abstract class ActivityCommonTopicListBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout flContent;

  @NonNull
  public final FrameLayout flTab;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final LoadingLayout loading;

  @NonNull
  public final MTabLayout tabLayout;

  /**
   * Set only through the subclass's setViewModel; getViewModel returns the last value, possibly
   * null.
   */
  @Bindable
  protected TopicViewModel viewModel;

  /**
   * The views arrive already cast from the layout's binding array; _localFieldCount is the number
   * of observable fields the base class tracks.
   */
  protected ActivityCommonTopicListBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout flContent, FrameLayout flTab, ImageView imageView,
      LoadingLayout loading, MTabLayout tabLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flContent = flContent;
    this.flTab = flTab;
    this.imageView = imageView;
    this.loading = loading;
    this.tabLayout = tabLayout;
  }

  @Nullable
  public TopicViewModel getViewModel() {
    return viewModel;
  }

  public abstract void setViewModel(@Nullable TopicViewModel vm);

  @NonNull
  public static ActivityCommonTopicListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards with the default component so that every inflation path reaches the same
    // inflateInternal call.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCommonTopicListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityCommonTopicListBinding>inflateInternal(inflater, R.layout.activity_common_topic_list, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityCommonTopicListBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the overload that inflates with no parent and without attaching, so layout
    // parameters on the XML root are not resolved against a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCommonTopicListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityCommonTopicListBinding>inflateInternal(inflater, R.layout.activity_common_topic_list, null, false, component);
  }

  public static ActivityCommonTopicListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCommonTopicListBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of activity_common_topic_list; the base lookup's result is cast to
    // this type.
    return (ActivityCommonTopicListBinding)bind(component, view, R.layout.activity_common_topic_list);
  }
}
