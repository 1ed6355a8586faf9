/*
 * Abstract data-binding holder for the rank list course item layout. It keeps final references to
 * eight views and three bindable variables whose setters a subclass must implement. Instances come
 * from an inflate overload or from bind on an existing view. Every path resolves to
 * R.layout.item_rank_list_course and uses the DataBindingUtil default component unless a component
 * is passed.
 */
package com.ximalaya.kidknowledge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.pages.rank.bean.RankItemBean;
import com.ximalaya.kidknowledge.pages.rank.page.RankItemViewModel;

public abstract class ItemRankListCourseBinding extends ViewDataBinding {
  /**
   * Nothing in this class assigns position, item or presenter, so each getter returns null until a
   * subclass setter stores a value.
   */
  @androidx.databinding.Bindable
  protected Integer position;

  @androidx.databinding.Bindable
  protected RankItemBean item;

  @androidx.databinding.Bindable
  protected RankItemViewModel presenter;

  /**
   * Each view reference is final and set once in the constructor, so it stays tied to the root
   * this binding was made from.
   */
  @androidx.annotation.NonNull
  public final ImageView ivCover;

  @androidx.annotation.NonNull
  public final ImageView ivPlayIcon;

  @androidx.annotation.NonNull
  public final TextView tvDuration;

  @androidx.annotation.NonNull
  public final TextView tvPlayCount;

  @androidx.annotation.NonNull
  public final TextView tvTitle;

  @androidx.annotation.NonNull
  public final TextView tvSubtitle;

  @androidx.annotation.NonNull
  public final TextView tvLecturer;

  @androidx.annotation.NonNull
  public final TextView tvRankNumber;

  /**
   * The view arguments are stored by position, so callers must pass them in exactly this order;
   * _localFieldCount goes unchanged to ViewDataBinding.
   */
  protected ItemRankListCourseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivCover, ImageView ivPlayIcon, TextView tvDuration, TextView tvPlayCount,
      TextView tvTitle, TextView tvSubtitle, TextView tvLecturer, TextView tvRankNumber) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivCover = ivCover;
    this.ivPlayIcon = ivPlayIcon;
    this.tvDuration = tvDuration;
    this.tvPlayCount = tvPlayCount;
    this.tvTitle = tvTitle;
    this.tvSubtitle = tvSubtitle;
    this.tvLecturer = tvLecturer;
    this.tvRankNumber = tvRankNumber;
  }

  public abstract void setPosition(@androidx.annotation.Nullable Integer position);

  @androidx.annotation.Nullable
  public Integer getPosition() {
    return position;
  }

  public abstract void setItem(@androidx.annotation.Nullable RankItemBean item);

  @androidx.annotation.Nullable
  public RankItemBean getItem() {
    return item;
  }

  public abstract void setPresenter(@androidx.annotation.Nullable RankItemViewModel presenter);

  @androidx.annotation.Nullable
  public RankItemViewModel getPresenter() {
    return presenter;
  }

  @androidx.annotation.NonNull
  public static ItemRankListCourseBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component, which DataBindingUtil leaves null unless one was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @androidx.annotation.NonNull
  public static ItemRankListCourseBinding inflate(
      @androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root,
      boolean attachToRoot, @androidx.annotation.Nullable Object component) {
    // The cast throws ClassCastException if the layout's binding is not an
    // ItemRankListCourseBinding; with a null root, LayoutInflater ignores attachToRoot.
    return (ItemRankListCourseBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_rank_list_course, root, attachToRoot, component);
  }

  @androidx.annotation.NonNull
  public static ItemRankListCourseBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @androidx.annotation.NonNull
  public static ItemRankListCourseBinding inflate(
      @androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable Object component) {
    // With a null parent, the root element's layout_ attributes do not become layout params, and
    // the view is attached to nothing.
    return (ItemRankListCourseBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_rank_list_course, null, false, component);
  }

  public static ItemRankListCourseBinding bind(@androidx.annotation.NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemRankListCourseBinding bind(@androidx.annotation.NonNull View view,
      @androidx.annotation.Nullable Object component) {
    // The view must have been inflated from item_rank_list_course for the lookup and the cast to
    // succeed.
    return (ItemRankListCourseBinding)bind(component, view, R.layout.item_rank_list_course);
  }
}
