/*
 * Gives typed access to the channel-info text view and the small-app jump button of the new debug
 * layout. An instance is made by inflating activity_new_debug or by binding a view already
 * inflated from it. The protected constructor only stores the two views the subclass found, in
 * that order.
 */
package com.ximalaya.kidknowledge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ximalaya.kidknowledge.R;

/**
 * Typed holder for R.layout.activity_new_debug. There are no layout variables.
 */
public abstract class NewDebugBinding extends ViewDataBinding {

    @NonNull
    public final TextView tvChannelInfo;
    @NonNull
    public final Button btnJumpSmallApp;

    /**
     * Parameter order matters: the subclass passes slot 1 as tvChannelInfo and slot 2 as
     * btnJumpSmallApp.
     */
    protected NewDebugBinding(Object _bindingComponent, View _root, int _localFieldCount
            , TextView tvChannelInfo, Button btnJumpSmallApp) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvChannelInfo = tvChannelInfo;
        this.btnJumpSmallApp = btnJumpSmallApp;
    }

    /**
     * Uses the default binding component. root lends layout params and receives the view only when
     * attachToRoot is true.
     */
    @NonNull
    public static NewDebugBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static NewDebugBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_new_debug, root, attachToRoot, bindingComponent);
    }
    /**
     * No parent and no attaching, so the caller adds the returned root itself.
     */
    @NonNull
    public static NewDebugBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static NewDebugBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_new_debug, null, false, bindingComponent);
    }

    /**
     * Wraps a view already inflated from activity_new_debug.
     */
    public static NewDebugBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static NewDebugBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (NewDebugBinding)bind(bindingComponent, view, R.layout.activity_new_debug);
    }

}
