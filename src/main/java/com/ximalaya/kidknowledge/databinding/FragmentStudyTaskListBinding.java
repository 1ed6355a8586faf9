/*
 * Binding class for the study-task list layout. It exposes a loading layout, a SmartRefreshLayout
 * and a RecyclerView as non-null fields, and holds a bindable, nullable TaskListViewModel. The
 * view model is written through the abstract setter and read back through the getter. The static
 * inflate and bind factories all resolve to R.layout.fragment_study_task_list.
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

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.pages.mine.study.task.page.TaskListViewModel;
import com.ximalaya.kidknowledge.widgets.loadinglayout.LoadingLayout;

public abstract class FragmentStudyTaskListBinding extends ViewDataBinding {
  @NonNull
  public final LoadingLayout loadingLayout;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Written only through setTaskListViewModel in a concrete subclass. It stays null until that is
   * called.
   */
  @Bindable
  protected TaskListViewModel taskListViewModel;

  /**
   * Subclasses pass the views in this order: loadingLayout, refreshLayout, then recyclerView.
   */
  protected FragmentStudyTaskListBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LoadingLayout loadingLayout, SmartRefreshLayout refreshLayout,
      RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loadingLayout = loadingLayout;
    this.refreshLayout = refreshLayout;
    this.recyclerView = recyclerView;
  }

  /**
   * A concrete binding implements this to store the model. Null is allowed.
   */
  public abstract void setTaskListViewModel(@Nullable TaskListViewModel taskListViewModel);

  @Nullable
  public TaskListViewModel getTaskListViewModel() {
    return taskListViewModel;
  }

  /**
   * Inflates with the default binding component. When attachToRoot is false, the caller must
   * attach the returned root view itself.
   */
  @NonNull
  public static FragmentStudyTaskListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentStudyTaskListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The common inflate path for a given parent. It always uses
    // R.layout.fragment_study_task_list.
    return ViewDataBinding.<FragmentStudyTaskListBinding>inflateInternal(inflater, R.layout.fragment_study_task_list, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentStudyTaskListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentStudyTaskListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentStudyTaskListBinding>inflateInternal(inflater, R.layout.fragment_study_task_list, null, false, component);
  }

  /**
   * Wraps an existing view from this layout, using the default component.
   */
  public static FragmentStudyTaskListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentStudyTaskListBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast fails if the view came from a different layout.
    return (FragmentStudyTaskListBinding)bind(component, view, R.layout.fragment_study_task_list);
  }
}
