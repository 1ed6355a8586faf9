/*
 * Gives typed access to the dialog_sound_filter layout through two fields, the RecyclerView rvList
 * and the TextView tvExtra. Instances are made by the static inflate methods or attached to an
 * existing view with bind. The overloads without a component argument forward DataBindingUtil's
 * default component to deprecated overloads that call the ViewDataBinding helpers with
 * R.layout.dialog_sound_filter.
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
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;

public abstract class DialogSoundFilterBinding extends ViewDataBinding {

    @NonNull
    public final RecyclerView rvList;
    @NonNull
    public final TextView tvExtra;
    /**
     * Stores the list and extra-text views that the subclass resolved. _localFieldCount tells the
     * base class how many observable fields to track.
     */
    protected DialogSoundFilterBinding(Object _bindingComponent, View _root, int _localFieldCount
            , RecyclerView rvList, TextView tvExtra) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rvList = rvList;
        this.tvExtra = tvExtra;
    }

    @NonNull
    public static DialogSoundFilterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static DialogSoundFilterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // attachToRoot decides whether the inflated view is added to root or root only lends
        // layout params.
        return ViewDataBinding.inflateInternal(inflater, R.layout.dialog_sound_filter, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DialogSoundFilterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static DialogSoundFilterBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with no parent and no attach.
        return ViewDataBinding.inflateInternal(inflater, R.layout.dialog_sound_filter, null, false, bindingComponent);
    }

    public static DialogSoundFilterBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static DialogSoundFilterBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Reuses or creates the binding for view under the dialog_sound_filter id. The cast
        // assumes a matching layout.
        return (DialogSoundFilterBinding)bind(bindingComponent, view, R.layout.dialog_sound_filter);
    }

}
