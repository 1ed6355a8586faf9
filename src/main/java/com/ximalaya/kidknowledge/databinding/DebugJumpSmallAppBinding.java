/*
 * Gives typed access to the seven views with ids in the small-app jump debug layout: three text
 * fields, two radio buttons inside a radio group, and a jump button. Callers get an instance by
 * inflating activity_debug_jump_small_app or by binding a view already inflated from it. The
 * concrete subclass finds the views and passes them to the protected constructor, which only
 * stores them.
 */
package com.ximalaya.kidknowledge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ximalaya.kidknowledge.R;

/**
 * Typed holder for R.layout.activity_debug_jump_small_app. There are no layout variables.
 */
public abstract class DebugJumpSmallAppBinding extends ViewDataBinding {

    @NonNull
    public final Button btnJump;
    @NonNull
    public final EditText etAppId;
    @NonNull
    public final EditText etOriginalId;
    @NonNull
    public final EditText etPath;
    @NonNull
    public final RadioButton rbPreview;
    @NonNull
    public final RadioButton rbTest;
    @NonNull
    public final RadioGroup rgMiniProgramType;

    /**
     * _localFieldCount tells the base class how many observable fields to watch; the subclass
     * passes 0.
     */
    protected DebugJumpSmallAppBinding(Object _bindingComponent, View _root, int _localFieldCount
            , Button btnJump, EditText etAppId, EditText etOriginalId, EditText etPath, RadioButton rbPreview, RadioButton rbTest, RadioGroup rgMiniProgramType) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnJump = btnJump;
        this.etAppId = etAppId;
        this.etOriginalId = etOriginalId;
        this.etPath = etPath;
        this.rbPreview = rbPreview;
        this.rbTest = rbTest;
        this.rgMiniProgramType = rgMiniProgramType;
    }

    /**
     * Uses the app-wide default binding component. root supplies layout params and receives the
     * view only when attachToRoot is true.
     */
    @NonNull
    public static DebugJumpSmallAppBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static DebugJumpSmallAppBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_debug_jump_small_app, root, attachToRoot, bindingComponent);
    }
    /**
     * Inflates with no parent and does not attach, so the caller must add the returned root to a
     * hierarchy.
     */
    @NonNull
    public static DebugJumpSmallAppBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static DebugJumpSmallAppBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return ViewDataBinding.inflateInternal(inflater, R.layout.activity_debug_jump_small_app, null, false, bindingComponent);
    }

    /**
     * Wraps a view already inflated from activity_debug_jump_small_app, using the default binding
     * component.
     */
    public static DebugJumpSmallAppBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static DebugJumpSmallAppBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (DebugJumpSmallAppBinding)bind(bindingComponent, view, R.layout.activity_debug_jump_small_app);
    }

}
