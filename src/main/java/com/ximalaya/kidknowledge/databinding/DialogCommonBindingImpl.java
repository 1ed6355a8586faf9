/*
 * Concrete binding for dialog_common. It maps the layout's five views into an array, passes them
 * to the parent's public fields, clears the root tag and marks everything dirty. With no
 * variables, each rebind only resets mDirtyFlags.
 */
package com.ximalaya.kidknowledge.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ximalaya.kidknowledge.R;

public class DialogCommonBindingImpl extends DialogCommonBinding{

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slot numbers that mapBindings uses: title 1, permission_content 2, btn_n 3, btn_p 4.
        // Slot 0 is the root, which is why the array size below is 5.
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.permission_content, 2);
        sViewsWithIds.put(R.id.btn_n, 3);
        sViewsWithIds.put(R.id.btn_p, 4);
    }
    /**
     * All bits set until invalidateAll in the constructor replaces this with 0x1.
     */
    private long mDirtyFlags = -1;
    public DialogCommonBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private DialogCommonBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order follows the parent constructor, not slot order: btnN takes slot 3, btnP
        // slot 4, rootLayout slot 0, permissionContent slot 2 and title slot 1. Renumbering an id
        // above needs the matching index changed here.
        super(bindingComponent, root, 0, (TextView) bindings[3], (TextView) bindings[4], (LinearLayout) bindings[0], (AppCompatTextView) bindings[2], (AppCompatTextView) bindings[1]);
        // rootLayout is the parent's public field. Its tag is cleared before setRootTag registers
        // this binding on root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only dirty bit this binding uses. requestRebind schedules
                // executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true until executeBindings zeroes the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and clears the flags under the lock. There are no expressions to evaluate, so
            // the snapshot is not consulted.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed (local field count 0), so every case reports no change.
        switch (localFieldId) {
            case 0 :
                return false;
        }
        return false;
    }

}
