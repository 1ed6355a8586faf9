/*
 * Supplies the views of the jump debug layout to its typed holder. One mapBindings pass over the
 * tree fills an array whose slots follow the id table. The slots are cast to their widget types
 * and passed in order, and the root is tagged before a first binding pass is scheduled. With no
 * layout variables, a pass only resets the dirty flag.
 */
package com.ximalaya.kidknowledge.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ximalaya.kidknowledge.R;

public class DebugJumpSmallAppBindingImpl extends DebugJumpSmallAppBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 1 to 7 must match the order of the parent constructor's parameters, because the
        // casts in the private constructor read them by index.
        sViewsWithIds.put(R.id.btn_jump, 1);
        sViewsWithIds.put(R.id.et_app_id, 2);
        sViewsWithIds.put(R.id.et_original_id, 3);
        sViewsWithIds.put(R.id.et_path, 4);
        sViewsWithIds.put(R.id.rb_preview, 5);
        sViewsWithIds.put(R.id.rb_test, 6);
        sViewsWithIds.put(R.id.rg_mini_program_type, 7);
    }
    private long mDirtyFlags = -1;
    public DebugJumpSmallAppBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has 8 slots: the root at 0 plus the seven views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private DebugJumpSmallAppBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (Button) bindings[1], (EditText) bindings[2], (EditText) bindings[3], (EditText) bindings[4], (RadioButton) bindings[5], (RadioButton) bindings[6], (RadioGroup) bindings[7]);
        ((LinearLayout) bindings[0]).setTag(null);
        // Records this binding on the root view, so later lookups from that view return this
        // instance.
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
