/*
 * Exposes the study history screen's loading container, pull-to-refresh wrapper and list as typed
 * public fields, with no bound model. inflate builds the tree from
 * R.layout.activity_study_history, and bind wraps a tree already inflated from that layout. Both
 * return the implementation cast to this type, and callers then work with the views directly.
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

public abstract class ActivityStudyHistoryBinding extends ViewDataBinding {

    // views
    @NonNull
    public final LoadingLayout loading;
    @NonNull
    public final SmartRefreshLayout refreshLayout;
    @NonNull
    public final RecyclerView rvList;

    /**
     * Each field is final and set once, from the views the implementation located in the tree.
     */
    protected ActivityStudyHistoryBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LoadingLayout loading
        , SmartRefreshLayout refreshLayout
        , RecyclerView rvList
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.loading = loading;
        this.refreshLayout = refreshLayout;
        this.rvList = rvList;
    }

    @NonNull
    public static ActivityStudyHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Falls back to the default component on DataBindingUtil, which is null when none was set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated

    @NonNull
    public static ActivityStudyHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot false, root only supplies layout params, and the caller adds the
        // returned view itself.
        return (ActivityStudyHistoryBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_study_history, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityStudyHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root view is neither attached nor given layout params from a
        // container.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated

    @NonNull
    public static ActivityStudyHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ActivityStudyHistoryBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_study_history, null, false, component);
    }

    public static ActivityStudyHistoryBinding bind(@NonNull View view){
        // The view must be the root of a tree inflated from R.layout.activity_study_history.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityStudyHistoryBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityStudyHistoryBinding)bind(component, view, R.layout.activity_study_history);
    }
}
