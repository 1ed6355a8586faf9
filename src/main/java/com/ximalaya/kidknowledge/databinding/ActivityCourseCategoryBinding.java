/*
 * Exposes the views of the course category layout as typed public fields and holds the
 * CourseCategoryViewModel bound to it. Callers get an instance in one of two ways. The inflate
 * methods build the view tree from R.layout.activity_course_category. The bind methods wrap a view
 * tree already inflated from that layout. Either way the concrete subclass is returned, cast to
 * this type. That subclass implements setCategory and turns changes in the model into view
 * updates.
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
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.pages.course.category.CourseCategoryViewModel;
import com.ximalaya.kidknowledge.widgets.FlowLayout;
import com.ximalaya.kidknowledge.widgets.loadinglayout.LoadingLayout;

public abstract class ActivityCourseCategoryBinding extends ViewDataBinding {

    // views
    @NonNull
    public final LoadingLayout loading;
    @NonNull
    public final FlowLayout layoutFlow;
    @NonNull
    public final LoadingLayout courseLoading;
    @NonNull
    public final SmartRefreshLayout refreshLayout;
    @NonNull
    public final RecyclerView rvCategoryList;
    @NonNull
    public final RecyclerView rvListCourse;
    @NonNull
    public final TextView actionText;
    // variables
    @Bindable
    protected CourseCategoryViewModel category;

    /**
     * Receives the views that the implementation already located in the inflated tree. Each field
     * is final and assigned only here, so the same view objects are used for the life of the
     * binding.
     */
    protected ActivityCourseCategoryBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LoadingLayout loading
        , FlowLayout layoutFlow
        , LoadingLayout courseLoading
        , SmartRefreshLayout refreshLayout
        , RecyclerView rvCategoryList
        , RecyclerView rvListCourse
        , TextView actionText
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.loading = loading;
        this.layoutFlow = layoutFlow;
        this.courseLoading = courseLoading;
        this.refreshLayout = refreshLayout;
        this.rvCategoryList = rvCategoryList;
        this.rvListCourse = rvListCourse;
        this.actionText = actionText;
    }
    /**
     * ActivityCourseCategoryBindingImpl stores the model, marks it dirty and schedules a rebind.
     * Passing null makes the next pass write null text into both labels and hide the filter label.
     */
    public abstract void setCategory(@Nullable CourseCategoryViewModel category);

    @Nullable
    public CourseCategoryViewModel getCategory() {
        // Returns whatever was last passed to setCategory, or null before the first call.
        return category;
    }

    @NonNull
    public static ActivityCourseCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Falls back to the default binding component set on DataBindingUtil, which is null when
        // none was set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated

    @NonNull
    public static ActivityCourseCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot false, root only supplies layout params, and the caller adds the
        // returned root view itself.
        return (ActivityCourseCategoryBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_course_category, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityCourseCategoryBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given here, so the root view is neither attached nor given layout params
        // from a container.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated

    @NonNull
    public static ActivityCourseCategoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ActivityCourseCategoryBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_course_category, null, false, component);
    }

    public static ActivityCourseCategoryBinding bind(@NonNull View view){
        // The view must be the root of a tree inflated from R.layout.activity_course_category.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityCourseCategoryBinding bind(@NonNull View view, @Nullable Object component) {
        return (ActivityCourseCategoryBinding)bind(component, view, R.layout.activity_course_category);
    }
}
