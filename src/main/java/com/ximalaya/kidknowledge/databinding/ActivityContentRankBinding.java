/*
 * Gives typed access to the rank screen's app bar, loading layout, refresh layout, tab layout and
 * view pager, so callers can reach them without view lookups. It declares no bindable variable.
 * The static inflate overloads create R.layout.activity_content_rank and the bind overloads wrap
 * an existing view of that layout. Each overload ends in a ViewDataBinding call, with either a
 * given component or DataBindingUtil's default.
 */
package com.ximalaya.kidknowledge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.widgets.loadinglayout.LoadingLayout;
import com.ximalaya.kidknowledge.widgets.tablayout.MTabLayout;

/**
 * Abstract; the constructor receives views already located and cast, and only stores them.
 */
public abstract class ActivityContentRankBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final LoadingLayout loading;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final MTabLayout tabLayout;

  @NonNull
  public final ViewPager viewPager;

  /**
   * _localFieldCount is passed straight to the base class, which uses it to size its
   * observed-field tracking.
   */
  protected ActivityContentRankBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBar, LoadingLayout loading, SmartRefreshLayout refreshLayout,
      MTabLayout tabLayout, ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBar = appBar;
    this.loading = loading;
    this.refreshLayout = refreshLayout;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @NonNull
  public static ActivityContentRankBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Routes through the component-taking overload with the default component, so all inflation
    // uses one inflateInternal call.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityContentRankBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityContentRankBinding>inflateInternal(inflater, R.layout.activity_content_rank, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityContentRankBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and no attaching, so layout parameters on the root element are
    // not applied against any parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityContentRankBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityContentRankBinding>inflateInternal(inflater, R.layout.activity_content_rank, null, false, component);
  }

  public static ActivityContentRankBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityContentRankBinding bind(@NonNull View view, @Nullable Object component) {
    // The view is expected to be the root of activity_content_rank, and the base lookup result is
    // cast to this type.
    return (ActivityContentRankBinding)bind(component, view, R.layout.activity_content_rank);
  }
}
