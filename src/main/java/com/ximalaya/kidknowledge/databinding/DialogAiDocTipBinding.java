/*
 * Gives typed access to the views of the dialog_ai_doc_tip layout, of which only the confirm text
 * view is exposed. Callers get an instance by inflating the layout through the static inflate
 * methods or by attaching to an already inflated view with bind. The overloads without a component
 * argument pass DataBindingUtil's default component to the deprecated overloads, which call the
 * ViewDataBinding helpers with R.layout.dialog_ai_doc_tip.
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

public abstract class DialogAiDocTipBinding extends ViewDataBinding {

    @NonNull
    public final TextView tvConfirm;
    /**
     * The subclass supplies the view it found for the confirm id. _localFieldCount is the number
     * of observable fields it tracks.
     */
    protected DialogAiDocTipBinding(Object _bindingComponent, View _root, int _localFieldCount
            , TextView tvConfirm) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvConfirm = tvConfirm;
    }

    @NonNull
    public static DialogAiDocTipBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static DialogAiDocTipBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // With attachToRoot false, root only supplies layout params and the inflated view is not
        // added to it.
        return ViewDataBinding.inflateInternal(inflater, R.layout.dialog_ai_doc_tip, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DialogAiDocTipBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static DialogAiDocTipBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with a null parent and no attach, so the returned root view has no parent.
        return ViewDataBinding.inflateInternal(inflater, R.layout.dialog_ai_doc_tip, null, false, bindingComponent);
    }

    public static DialogAiDocTipBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static DialogAiDocTipBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Looks up or creates the binding for view under the dialog_ai_doc_tip layout id. The cast
        // assumes view came from that layout.
        return (DialogAiDocTipBinding)bind(bindingComponent, view, R.layout.dialog_ai_doc_tip);
    }

}
