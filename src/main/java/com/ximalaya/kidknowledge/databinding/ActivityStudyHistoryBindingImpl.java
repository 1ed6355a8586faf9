/*
 * Finds the study history layout's views once and hands them to the base class. No model is bound,
 * so there is nothing to observe and no view to update. The dirty flag serves only the
 * pending-binding check: invalidateAll sets it and executeBindings clears it without touching any
 * view.
 */
package com.ximalaya.kidknowledge.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ximalaya.kidknowledge.R;

public class ActivityStudyHistoryBindingImpl extends ActivityStudyHistoryBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Views found by id take slots 2 to 4. Slots 0 and 1 hold the two tagged containers that
        // the constructor reads.
        sViewsWithIds.put(R.id.loading, 2);
        sViewsWithIds.put(R.id.refresh_layout, 3);
        sViewsWithIds.put(R.id.rv_list, 4);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout rootLayout;
    @NonNull
    private final android.widget.LinearLayout contentLayout;
    private long dirtyFlags = -1L;

    public ActivityStudyHistoryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 5 slots hold two tagged containers plus three views found by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityStudyHistoryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 listener slots, since nothing here is observed.
        super(bindingComponent, root, 0
            , (com.ximalaya.kidknowledge.widgets.loadinglayout.LoadingLayout) bindings[2]
            , (com.scwang.smartrefresh.layout.SmartRefreshLayout) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            );
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.contentLayout = (android.widget.LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        // Links the root view to this binding so that DataBindingUtil can find it from the root
        // later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit marks the one full pass that is still due.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true only until the first executeBindings clears the bit.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Reports every variable id as set without storing anything, since there are no variable
        // fields to receive it.
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Only resets the flag. No view depends on data, so no writes follow.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // batch finished
    }

}
