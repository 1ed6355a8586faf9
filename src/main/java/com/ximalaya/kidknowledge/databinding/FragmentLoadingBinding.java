/*
 * Gives typed access to the fragment_loading layout through two fields, a PartLoadingView and a
 * TextView, tvMessage. Instances come from the static inflate methods or from bind on an existing
 * view. The overloads without a component argument supply DataBindingUtil's default component and
 * forward to deprecated overloads that call the ViewDataBinding helpers with
 * R.layout.fragment_loading.
 */
package com.ximalaya.kidknowledge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.widgets.PartLoadingView;

public abstract class FragmentLoadingBinding extends ViewDataBinding {

    @NonNull
    public final PartLoadingView partLoadingView;
    @NonNull
    public final TextView tvMessage;
    /**
     * Stores the loading view and the message view that the subclass resolved. _localFieldCount
     * tells the base class how many observable fields it tracks.
     */
    protected FragmentLoadingBinding(Object _bindingComponent, View _root, int _localFieldCount
            , PartLoadingView partLoadingView, TextView tvMessage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.partLoadingView = partLoadingView;
        this.tvMessage = tvMessage;
    }

    @NonNull
    public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // With attachToRoot false, root only provides layout params and the inflated view stays
        // detached.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_loading, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with a null parent and no attach.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_loading, null, false, bindingComponent);
    }

    public static FragmentLoadingBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentLoadingBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Looks up or creates the binding for view under the fragment_loading id. The cast assumes
        // the view came from that layout.
        return (FragmentLoadingBinding)bind(bindingComponent, view, R.layout.fragment_loading);
    }

}
