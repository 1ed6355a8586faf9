/*
 * Concrete binding for fragment_ai_doc with one variable, imageUrl, which drives ivCover. The
 * constructor resolves thirteen view slots, clears the tags on ivCover and loadingLayout, and
 * calls invalidateAll. setImageUrl and invalidateAll each set a dirty bit and request a rebind,
 * and executeBindings reloads the cover whenever either bit is set. The other views are only
 * handed out as fields.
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

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.views.lrcview.LrcViewNew;
import com.ximalaya.kidknowledge.widgets.BidParentEventLinearLayout;
import com.ximalaya.kidknowledge.widgets.ForbidableSeekBar;
import com.ximalaya.kidknowledge.widgets.loadinglayout.LoadingLayout;

public class FragmentAiDocBindingImpl extends FragmentAiDocBinding{

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // These ids map to slots 2 to 12. Slot 0 (loadingLayout, the root) and slot 1 (ivCover)
        // are not in this table, and the array size of 13 covers slots 0 to 12.
        sViewsWithIds.put(R.id.lrc_view, 2);
        sViewsWithIds.put(R.id.ll_bottom, 3);
        sViewsWithIds.put(R.id.fl_play, 4);
        sViewsWithIds.put(R.id.iv_play, 5);
        sViewsWithIds.put(R.id.seekbar, 6);
        sViewsWithIds.put(R.id.layout_indicator_container, 7);
        sViewsWithIds.put(R.id.layout_indicator, 8);
        sViewsWithIds.put(R.id.tv_elapsed_time, 9);
        sViewsWithIds.put(R.id.tv_duration, 10);
        sViewsWithIds.put(R.id.fl_sound_filter, 11);
        sViewsWithIds.put(R.id.tv_sound_filter, 12);
    }
    /**
     * All bits set until the constructor's invalidateAll replaces the value with 0x2.
     */
    private long mDirtyFlags = -1;
    public FragmentAiDocBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private FragmentAiDocBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ImageView) bindings[1], (FrameLayout) bindings[4], (FrameLayout) bindings[11], (ImageView) bindings[5], (LinearLayout) bindings[8], (FrameLayout) bindings[7], (BidParentEventLinearLayout) bindings[3], (LoadingLayout) bindings[0], (LrcViewNew) bindings[2], (ForbidableSeekBar) bindings[6], (TextView) bindings[10], (TextView) bindings[9], (TextView) bindings[12]);
        // Tags are cleared on ivCover and the root loadingLayout before setRootTag registers this
        // binding on root.
        this.ivCover.setTag(null);
        this.loadingLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 means rebind everything and is kept apart from 0x1, which setImageUrl
                // sets, so executeBindings can test both with the mask 0x3.
                mDirtyFlags = 0x2L;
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // variable id 1 is the image url
        if (1 == variableId) {
            setImageUrl((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setImageUrl(@Nullable String imageUrl) {
        // Stores the value before flagging it, so the rebind that follows reads the new url.
        this.imageUrl = imageUrl;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners of property id 1, then schedules executeBindings.
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read after the flags are cleared. A setImageUrl that lands after the clear sets 0x1
        // again, so its value is applied on the next pass.
        String imageUrl = this.imageUrl;
        // After construction the flags are 0x2, and 0x2 & 0x3 = 0x2, so the cover loads even while
        // imageUrl is null. After setImageUrl the flags are 0x1, and 0x1 & 0x3 = 0x1, so it loads
        // again. With flags 0 nothing is done.
        if ((dirtyFlags & 0x3L) != 0) {
            // Hands the cover view and current url to BindingAdapters.loadImageCircle with two
            // null drawables and the flag true.
            BindingAdapters.loadImageCircle(this.ivCover, imageUrl, (Drawable) null, (Drawable) null, true);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // imageUrl is a plain field, not an observable one, so no field listener exists and every
        // case returns false.
        switch (localFieldId) {
            case 0 :
                return false;
        }
        return false;
    }

}
