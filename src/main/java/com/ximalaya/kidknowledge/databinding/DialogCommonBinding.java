/*
 * Gives typed access to the dialog_common layout: two text buttons, btnN and btnP, the root
 * LinearLayout, and two AppCompatTextView fields, title and permissionContent. Instances come from
 * the static inflate methods or from bind on an existing view. The overloads without a component
 * argument supply DataBindingUtil's default component and forward to deprecated overloads that
 * call the ViewDataBinding helpers with R.layout.dialog_common.
 */
package com.ximalaya.kidknowledge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ximalaya.kidknowledge.R;

public abstract class DialogCommonBinding extends ViewDataBinding {

    @NonNull
    public final TextView btnN;
    @NonNull
    public final TextView btnP;
    /**
     * Here the root LinearLayout is a public field, unlike the dialog bindings that keep it
     * private in their subclass, so callers can reach the container directly.
     */
    @NonNull
    public final LinearLayout rootLayout;
    @NonNull
    public final AppCompatTextView permissionContent;
    @NonNull
    public final AppCompatTextView title;
    /**
     * Stores each argument as-is in its final field. Which inflated view lands in which field is
     * decided by the subclass's argument order.
     */
    protected DialogCommonBinding(Object _bindingComponent, View _root, int _localFieldCount
            , TextView btnN, TextView btnP, LinearLayout rootLayout, AppCompatTextView permissionContent, AppCompatTextView title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnN = btnN;
        this.btnP = btnP;
        this.rootLayout = rootLayout;
        this.permissionContent = permissionContent;
        this.title = title;
    }

    @NonNull
    public static DialogCommonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static DialogCommonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // With attachToRoot true the inflated view is added to root. With false, root only
        // provides layout params.
        return ViewDataBinding.inflateInternal(inflater, R.layout.dialog_common, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DialogCommonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static DialogCommonBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Null parent and no attach, so the caller must add the returned root view wherever it is
        // shown.
        return ViewDataBinding.inflateInternal(inflater, R.layout.dialog_common, null, false, bindingComponent);
    }

    public static DialogCommonBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static DialogCommonBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Binds an existing view under the dialog_common layout id. The cast assumes the view was
        // built from that layout.
        return (DialogCommonBinding)bind(bindingComponent, view, R.layout.dialog_common);
    }

}
