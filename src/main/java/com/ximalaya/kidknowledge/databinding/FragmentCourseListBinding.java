/*
 * Gives typed access to the fragment_course_list layout through three fields: a LoadingLayout, a
 * SmartRefreshLayout and a RecyclerView. Callers create it with the static inflate methods or
 * attach it to an inflated view with bind. The overloads without a component argument forward
 * DataBindingUtil's default component to deprecated overloads that call the ViewDataBinding
 * helpers with R.layout.fragment_course_list.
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

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.widgets.loadinglayout.LoadingLayout;

public abstract class FragmentCourseListBinding extends ViewDataBinding {

    @NonNull
    public final LoadingLayout loadingLayout;
    @NonNull
    public final SmartRefreshLayout refreshLayout;
    @NonNull
    public final RecyclerView rvList;
    /**
     * Stores the three views in the order the subclass passes them. _localFieldCount is the number
     * of observable fields tracked by the base class.
     */
    protected FragmentCourseListBinding(Object _bindingComponent, View _root, int _localFieldCount
            , LoadingLayout loadingLayout, SmartRefreshLayout refreshLayout, RecyclerView rvList) {
        super(_bindingComponent, _root, _localFieldCount);
        this.loadingLayout = loadingLayout;
        this.refreshLayout = refreshLayout;
        this.rvList = rvList;
    }

    @NonNull
    public static FragmentCourseListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentCourseListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // attachToRoot chooses between adding the inflated view to root and only borrowing root's
        // layout params.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_course_list, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentCourseListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentCourseListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates without a parent and without attaching, leaving placement to the caller.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_course_list, null, false, bindingComponent);
    }

    public static FragmentCourseListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentCourseListBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Reuses or creates the binding for view under the fragment_course_list id. The cast
        // assumes that layout.
        return (FragmentCourseListBinding)bind(bindingComponent, view, R.layout.fragment_course_list);
    }

}
