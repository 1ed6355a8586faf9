/*
 * Fills one sound-filter row: it captures six views from the inflated layout and pushes a single
 * SoundFilterBean onto them. Setting the bean through setSoundFilter or setVariable marks a dirty
 * bit and requests a rebind. executeBindings then reads and clears the flags under the object
 * lock. When either the bean bit or the full-invalidate bit is set, it writes the selection state,
 * the circular avatar, the name and the visibility of the probation view. A null bean empties the
 * row: nothing selected, no avatar URL, no name, and the probation view gone.
 */
package com.ximalaya.kidknowledge.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.ting.android.opensdk.model.SoundFilterBean;

public class ItemSoundFilterBindingImpl extends ItemSoundFilterBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Bit 0x1 marks a new bean and bit 0x2 a full invalidate. Starting at -1 keeps
     * hasPendingBindings true until the constructor's invalidateAll replaces the value.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final FrameLayout rootLayout;
    @NonNull
    private final LinearLayout itemLayout;
    @NonNull
    private final ImageView avatarView;
    @NonNull
    private final TextView nameView;
    @NonNull
    private final ImageView selectedIcon;
    @NonNull
    private final TextView probationView;

    public ItemSoundFilterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {

        // mapBindings fills a six-slot array; slot 0 is the root FrameLayout and slots 1 to 5 are
        // the views cast below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ItemSoundFilterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.rootLayout = (FrameLayout) bindings[0];
        // Each view's tag is reset to null once the view is held in a field.
        this.rootLayout.setTag(null);
        this.itemLayout = (LinearLayout) bindings[1];
        this.itemLayout.setTag(null);
        this.avatarView = (ImageView) bindings[2];
        this.avatarView.setTag(null);
        this.nameView = (TextView) bindings[3];
        this.nameView.setTag(null);
        this.selectedIcon = (ImageView) bindings[4];
        this.selectedIcon.setTag(null);
        this.probationView = (TextView) bindings[5];
        this.probationView.setTag(null);
        // Registers this binding on the root view, so later lookups for that view return it.
        setRootTag(root);
        // Forces the first pass to write every view even though no bean has been set yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because the 0x2 bit alone makes executeBindings refresh
            // every view.
            mDirtyFlags = 0x2L;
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
        boolean variableSet = true;
        // Id 3 is the same id passed to notifyPropertyChanged for soundFilter, and any other id
        // returns false. A value of the wrong type fails the cast with ClassCastException.
        if (3 == variableId) {
            setSoundFilter((SoundFilterBean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setSoundFilter(@Nullable SoundFilterBean SoundFilter) {
        this.soundFilter = SoundFilter;
        synchronized (this) {
            // The bit is set under the same lock executeBindings uses, so a change made while a
            // pass is running is kept for the next pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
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
            // Snapshot and clear happen in one locked step, so setter calls made after this point
            // schedule another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SoundFilterBean soundFilter = this.soundFilter;
        boolean selected = false;
        String speakerAvatar;
        String speakerName;
        int probationVisibility;

        // Mask 0x3 covers both the new-bean bit and the invalidate bit.
        if ((dirtyFlags & 0x3L) != 0) {
            boolean probation;
            if (soundFilter != null) {
                selected = soundFilter.isSelected();
                probation = soundFilter.getProbation();
                speakerAvatar = soundFilter.getSpeakerAvatar();
                speakerName = soundFilter.getSpeakerName();
            } else {
                speakerName = null;
                speakerAvatar = null;
                probation = false;
            }
            if (probation) {
                dirtyFlags |= 0x8L;
            } else {
                dirtyFlags |= 0x4L;
            }
            // Example: probation true gives VISIBLE; probation false, or a null bean, gives GONE,
            // so the view takes no space.
            probationVisibility = probation ? View.VISIBLE : View.GONE;
        } else {
            speakerName = null;
            speakerAvatar = null;
            probationVisibility = 0;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            BindingAdapters.setSelected(this.itemLayout, selected);
            // A null URL is still passed on, so the adapter decides what to show for a row that
            // has no bean.
            BindingAdapters.loadImageCircle(this.avatarView, speakerAvatar, (Drawable) null, getDrawableFromResource(avatarView, R.drawable.bg_round_4d000000), true);
            TextViewBindingAdapter.setText(this.nameView, speakerName);
            // The row and the check icon are driven by the same selected flag.
            BindingAdapters.setSelected(this.selectedIcon, selected);
            this.probationView.setVisibility(probationVisibility);
        }
    }
}
