/*
 * Defines the abstract binding for the item_study_history layout. It exposes four views as public
 * final fields and holds two bindable variables: a StudyHistoryBean for the row and a
 * StudyHistoryViewModel. The constructor only stores views that a subclass has already mapped, and
 * the abstract setters are left for that subclass to implement. Every static inflate and bind
 * overload ends in inflateInternal or bind with R.layout.item_study_history. The shorter forms
 * supply DataBindingUtil's default component and delegate.
 */
package com.ximalaya.kidknowledge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.pages.mine.study.history.StudyHistoryViewModel;
import com.ximalaya.kidknowledge.pages.mine.study.history.bean.StudyHistoryBean;

abstract public class ItemStudyHistoryBinding extends ViewDataBinding {
    @Bindable
    protected StudyHistoryBean studyHistory;
    @Bindable
    protected StudyHistoryViewModel viewModel;
    @NonNull
    public final ImageView iconView;
    @NonNull
    public final View dividerView;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final TextView subtitleView;

    /**
     * _localFieldCount goes to ViewDataBinding, where it sizes the table of observed fields. The
     * four views must already have been found by the subclass.
     */
    protected ItemStudyHistoryBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView iconView, View dividerView, TextView titleView, TextView subtitleView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconView = iconView;
        this.dividerView = dividerView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

    @Nullable
    public StudyHistoryBean getStudyHistory() {
        return studyHistory;
    }

    /**
     * Abstract so the subclass can pair the assignment with its own dirty-flag handling; null is
     * allowed, as the annotation states.
     */
    public abstract void setStudyHistory(@Nullable StudyHistoryBean studyHistory);

    @Nullable
    public StudyHistoryViewModel getViewModel() {
        return viewModel;
    }

    public abstract void setViewModel(@Nullable StudyHistoryViewModel viewModel);

    @NonNull
    public static ItemStudyHistoryBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemStudyHistoryBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup root, boolean attachToRoot,
                                                  @Nullable Object component) {
        // When attachToRoot is true the inflated tree is added to root; when it is false, root
        // only supplies layout parameters.
        return (ItemStudyHistoryBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_study_history, root, attachToRoot, component);
    }

    @NonNull
    public static ItemStudyHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemStudyHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and without attaching, so the caller must add the returned root
        // view itself.
        return (ItemStudyHistoryBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_study_history, null, false, component);
    }

    public static ItemStudyHistoryBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemStudyHistoryBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of an item_study_history layout.
        return (ItemStudyHistoryBinding) bind(component, view, R.layout.item_study_history);
    }
}
