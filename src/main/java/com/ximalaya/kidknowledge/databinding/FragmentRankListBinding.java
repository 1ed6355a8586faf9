/*
 * Binding class for the rank-list layout. It exposes the RecyclerView and holds a bindable,
 * nullable RankResultBean. Callers set that bean through the abstract setRankResult, which the
 * concrete class implements to update the layout, and read it back through getRankResult. The
 * static inflate and bind factories all resolve to R.layout.fragment_rank_list.
 */
package com.ximalaya.kidknowledge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.pages.rank.bean.RankResultBean;

public abstract class FragmentRankListBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Written only by setRankResult in the concrete class. It stays null until that is called.
   */
  @Bindable
  protected RankResultBean rankResult;

  protected FragmentRankListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }

  /**
   * Implementations store the bean and schedule a rebind. Null is allowed.
   */
  public abstract void setRankResult(@Nullable RankResultBean rankResult);

  @Nullable
  public RankResultBean getRankResult() {
    return rankResult;
  }

  /**
   * Inflates with the default binding component.
   */
  @NonNull
  public static FragmentRankListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentRankListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The common inflate path for a given parent. It always uses R.layout.fragment_rank_list.
    return ViewDataBinding.<FragmentRankListBinding>inflateInternal(inflater, R.layout.fragment_rank_list, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentRankListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the caller must attach the root view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentRankListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentRankListBinding>inflateInternal(inflater, R.layout.fragment_rank_list, null, false, component);
  }

  /**
   * Wraps an existing view from this layout, using the default component.
   */
  public static FragmentRankListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentRankListBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentRankListBinding)bind(component, view, R.layout.fragment_rank_list);
  }
}
