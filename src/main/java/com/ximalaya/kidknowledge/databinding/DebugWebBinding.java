/*
 * Gives typed access to the single WebView of the web debug layout. An instance comes from
 * inflating activity_debug_web or from binding a view already inflated from it. The protected
 * constructor only stores the view its subclass found.
 */
package com.ximalaya.kidknowledge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ximalaya.kidknowledge.R;

/**
 * Typed holder for R.layout.activity_debug_web. There are no layout variables.
 */
public abstract class DebugWebBinding extends ViewDataBinding {

    @NonNull
    public final WebView webView;

    /**
     * _localFieldCount is the number of observable fields the base class tracks; the subclass
     * passes 0.
     */
    protected DebugWebBinding(Object _bindingComponent, View _root, int _localFieldCount
            , WebView webView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.webView = webView;
    }

    /**
     * Uses the default binding component. root gives layout params and takes the view only when
     * attachToRoot is true.
     */
    @NonNull
    public static DebugWebBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static DebugWebBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_debug_web, root, attachToRoot, bindingComponent);
    }
    /**
     * Inflates without a parent and does not attach, so the caller adds the root to a hierarchy.
     */
    @NonNull
    public static DebugWebBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static DebugWebBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_debug_web, null, false, bindingComponent);
    }

    /**
     * Wraps a view already inflated from activity_debug_web.
     */
    public static DebugWebBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static DebugWebBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (DebugWebBinding)bind(bindingComponent, view, R.layout.activity_debug_web);
    }

}
