/*
 * Data-binding holder for R.layout.activity_single_video_play, exposing its FrameLayout as
 * playerContainer. Each inflate overload ends in ViewDataBinding.inflateInternal with that layout,
 * and each bind overload ends in ViewDataBinding.bind on an existing view. Overloads without a
 * component pass DataBindingUtil.getDefaultComponent().
 */
package com.ximalaya.kidknowledge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ximalaya.kidknowledge.R;

/**
 * Typed holder for R.layout.activity_single_video_play. There are no layout variables.
 */
public abstract class ActivitySingleVideoPlayBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout playerContainer;

    protected ActivitySingleVideoPlayBinding(Object _bindingComponent, View _root, int _localFieldCount
            , FrameLayout playerContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.playerContainer = playerContainer;
    }

    @NonNull
    public static ActivitySingleVideoPlayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // root and attachToRoot act as in LayoutInflater.inflate: when attachToRoot is true, the
        // inflated root is added to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ActivitySingleVideoPlayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_single_video_play, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivitySingleVideoPlayBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ActivitySingleVideoPlayBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // With no parent, the layout's root gets no layout params from a parent and is not
        // attached anywhere.
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_single_video_play, null, false, bindingComponent);
    }

    /**
     * Meant for a view that was already inflated from this layout.
     */
    public static ActivitySingleVideoPlayBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivitySingleVideoPlayBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The cast assumes the view came from this layout id.
        return (ActivitySingleVideoPlayBinding)bind(bindingComponent, view, R.layout.activity_single_video_play);
    }

}
