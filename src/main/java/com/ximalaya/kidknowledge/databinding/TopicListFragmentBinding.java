/*
 * Declares the binding for the fragment_topic_list layout, holding a LoadingLayout, a
 * SmartRefreshLayout and a RecyclerView for the screen's code to drive; it has no bindable
 * variables. Every static inflate and bind method resolves through ViewDataBinding with
 * R.layout.fragment_topic_list, using the default binding component unless one is passed in.
 */
package com.ximalaya.kidknowledge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.widgets.loadinglayout.LoadingLayout;

public abstract class TopicListFragmentBinding extends ViewDataBinding {
    @androidx.annotation.NonNull
    public final LoadingLayout loadingLayout;
    @androidx.annotation.NonNull
    public final SmartRefreshLayout refreshLayout;
    @androidx.annotation.NonNull
    public final RecyclerView recyclerView;
    /**
     * The three views arrive from the subclass in this order: loading, refresh, list.
     * _localFieldCount is the number of observable fields that the subclass watches.
     */
    protected TopicListFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
        LoadingLayout loadingLayout, SmartRefreshLayout refreshLayout, RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.loadingLayout = loadingLayout;
        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
    }
    /**
     * Inflates detached from any parent with the default component, so the caller must add the
     * root to a container.
     */
    @androidx.annotation.NonNull
    public static TopicListFragmentBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @androidx.annotation.NonNull
    public static TopicListFragmentBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Core inflate path: root and attachToRoot behave as in LayoutInflater.inflate, and the result
     * is cast to this class because the layout id selects it.
     */
    @androidx.annotation.NonNull
    @Deprecated
    public static TopicListFragmentBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object component) {
        return (TopicListFragmentBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_topic_list, root, attachToRoot, component);
    }
    @androidx.annotation.NonNull
    @Deprecated
    public static TopicListFragmentBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable Object component) {
        return (TopicListFragmentBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_topic_list, null, false, component);
    }
    /**
     * Wraps a view already inflated from fragment_topic_list instead of inflating a new one, using
     * the default binding component.
     */
    public static TopicListFragmentBinding bind(@androidx.annotation.NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static TopicListFragmentBinding bind(@androidx.annotation.NonNull View view, @androidx.annotation.Nullable Object component) {
        return (TopicListFragmentBinding)bind(component, view, R.layout.fragment_topic_list);
    }
}
