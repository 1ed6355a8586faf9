/*
 * Exposes the study task screen's tab strip and page container as typed public fields, with no
 * bound model. inflate builds the tree from R.layout.activity_study_task, and bind wraps a tree
 * already inflated from that layout. Both return the implementation cast to this type.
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

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.widgets.tablayout.MTabLayout;

public abstract class ActivityStudyTaskBinding extends ViewDataBinding {

    // views
    @NonNull
    public final MTabLayout tabLayout;
    @NonNull
    public final ViewPager viewPager;

    /**
     * Both fields are final and set once, from the views the implementation found by id.
     */
    protected ActivityStudyTaskBinding(Object _bindingComponent, View _root, int _localFieldCount
        , MTabLayout tabLayout
        , ViewPager viewPager
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    @NonNull
    public static ActivityStudyTaskBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Falls back to the default component on DataBindingUtil, which is null when none was set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated

    @NonNull
    public static ActivityStudyTaskBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot false, root only supplies layout params, and the caller adds the
        // returned view itself.
        return (ActivityStudyTaskBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_study_task, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityStudyTaskBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root view is neither attached nor given layout params from a
        // container.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated

    @NonNull
    public static ActivityStudyTaskBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ActivityStudyTaskBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_study_task, null, false, component);
    }

    public static ActivityStudyTaskBinding bind(@NonNull View view){
        // The view must be the root of a tree inflated from R.layout.activity_study_task.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityStudyTaskBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityStudyTaskBinding)bind(component, view, R.layout.activity_study_task);
    }
}
