/*
 * Declares the typed view handle for the item_study_task layout. It exposes the join-count and
 * title text views as public fields and holds the task list view model and study task bean that a
 * subclass binds. Every inflate and bind overload resolves R.layout.item_study_task through
 * ViewDataBinding and casts the result to this type. The overloads without a component pass
 * DataBindingUtil.getDefaultComponent().
 */
package com.ximalaya.kidknowledge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.pages.mine.study.task.bean.StudyTaskBean;
import com.ximalaya.kidknowledge.pages.mine.study.task.page.TaskListViewModel;

public abstract class ItemStudyTaskBinding extends ViewDataBinding {

    @NonNull
    public final TextView mJoinCountText;
    @NonNull
    public final TextView mTitleText;
    /**
     * Set through setViewModel in the subclass, which also marks the binding dirty; assigning the
     * field directly would not refresh the views.
     */
    @Bindable
    protected TaskListViewModel mViewModel;
    @Bindable
    protected StudyTaskBean mItem;

    protected ItemStudyTaskBinding(Object bindingComponent, View root, int localFieldCount,
        TextView joinCountText,TextView titleText) {
        super(bindingComponent, root, localFieldCount);
        this.mJoinCountText = joinCountText;
        this.mTitleText = titleText;
    }
    /**
     * Implementations store the value, flag it dirty and request a rebind; null is accepted, and
     * the views driven by the view model then receive null on the next pass.
     */
    public abstract void setViewModel(@Nullable TaskListViewModel viewModel);
    @Nullable
    public TaskListViewModel getViewModel() {
        return mViewModel;
    }


    public abstract void setItem(@Nullable StudyTaskBean item);
    @Nullable
    public StudyTaskBean getItem() {
        return mItem;
    }

    //常用方法 start
    @NonNull
    public static ItemStudyTaskBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component; when attachToRoot is true and root is non-null, the inflated
        // view is also added to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ItemStudyTaskBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ItemStudyTaskBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_study_task, root, attachToRoot, component);
    }
    @NonNull
    public static ItemStudyTaskBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as passing a null root with attachToRoot false, so the caller must add the returned
        // root view to a parent itself.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ItemStudyTaskBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ItemStudyTaskBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_study_task, null, false, component);
    }
    /**
     * The view must be the root of an inflated item_study_task layout, because the result is cast
     * to this type.
     */
    public static ItemStudyTaskBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemStudyTaskBinding bind(@NonNull View view, @Nullable Object component) {
        return (ItemStudyTaskBinding)bind(component, view, R.layout.item_study_task);
    }
    //常用方法 end
}
