/*
 * Gives typed access to the single location text view of the popup_window_ai_doc_location layout.
 * It declares no bindable variables, so callers set the text directly through mLocationText. The
 * inflate and bind overloads all resolve that layout through ViewDataBinding and cast the result
 * to this type.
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

public abstract class PopupWindowAiDocLocationBinding extends ViewDataBinding {

    @NonNull
    public final TextView mLocationText;

    protected PopupWindowAiDocLocationBinding(Object bindingComponent, View root, int localFieldCount,
        TextView locationText) {
        super(bindingComponent, root, localFieldCount);
        this.mLocationText = locationText;
    }
    //常用方法 start
    @NonNull
    public static PopupWindowAiDocLocationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // When attachToRoot is true and root is non-null, the inflated view is also added to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static PopupWindowAiDocLocationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (PopupWindowAiDocLocationBinding)ViewDataBinding.inflateInternal(inflater, R.layout.popup_window_ai_doc_location, root, attachToRoot, component);
    }
    @NonNull
    public static PopupWindowAiDocLocationBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as passing a null root with attachToRoot false; the returned root view is not
        // attached to any parent.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static PopupWindowAiDocLocationBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (PopupWindowAiDocLocationBinding)ViewDataBinding.inflateInternal(inflater, R.layout.popup_window_ai_doc_location, null, false, component);
    }
    /**
     * The view must be the root of an inflated popup_window_ai_doc_location layout, because the
     * result is cast to this type.
     */
    public static PopupWindowAiDocLocationBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static PopupWindowAiDocLocationBinding bind(@NonNull View view, @Nullable Object component) {
        return (PopupWindowAiDocLocationBinding)bind(component, view, R.layout.popup_window_ai_doc_location);
    }
    //常用方法 end
}
