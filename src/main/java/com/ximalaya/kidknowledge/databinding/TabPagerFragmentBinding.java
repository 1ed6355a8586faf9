/*
 * Binds the tab-pager screen, which has no bindable variables: it only maps six views and passes
 * five of them to the base class. sViewsWithIds gives each view id a slot in the array that
 * mapBindings fills, and slot 0 is left for the root FrameLayout. A rebind therefore has nothing
 * to write, so executeBindings only clears the pending flag that invalidateAll set.
 */
package com.ximalaya.kidknowledge.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.widgets.tablayout.MTabLayout;

public class TabPagerFragmentBinding extends ActivityAudioPlayBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Keys are view ids and values are array slots 1 to 5; mapBindings puts each view it finds
        // into its slot.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_back, 1);
        sViewsWithIds.put(R.id.tab_layout, 2);
        sViewsWithIds.put(R.id.iv_share, 3);
        sViewsWithIds.put(2131298169, 4);
        sViewsWithIds.put(R.id.empty, 5);
    }

    private long mDirtyFlags = -1L;
    @NonNull
    private final FrameLayout rootLayout;

    public TabPagerFragmentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {

        // Six slots: the root plus the five ids registered above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private TabPagerFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts assume the layout's views have these types; a mismatch fails with
        // ClassCastException when the binding is built.
        super(bindingComponent, root, 0
                , (View) bindings[5]
                , (ImageView) bindings[1]
                , (ImageView) bindings[3]
                , (MTabLayout) bindings[2]
                , (ViewPager) bindings[4]
        );
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only flag. It keeps hasPendingBindings true until the first
            // executeBindings clears it.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return false;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Clearing the flag is the whole pass, since no expression writes to a view.
            mDirtyFlags = 0;
        }
    }
}
