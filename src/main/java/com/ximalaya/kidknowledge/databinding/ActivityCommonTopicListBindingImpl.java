/*
 * Concrete binding for the topic-list layout, which finds the views, attaches a click listener to
 * the image view, and tracks pending work in a bit mask. setViewModel and invalidateAll set bits
 * and request a rebind. executeBindings then takes and clears the mask under the object lock and
 * applies only the flagged work. Clicks reach onViewClicked, which looks up the current
 * TopicViewModel at click time, so swapping models leaves the listener as it is.
 */
package com.ximalaya.kidknowledge.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.click.ClickListener;
import com.ximalaya.kidknowledge.pages.topic.TopicViewModel;
import com.ximalaya.kidknowledge.widgets.loadinglayout.LoadingLayout;
import com.ximalaya.kidknowledge.widgets.tablayout.MTabLayout;

public class ActivityCommonTopicListBindingImpl extends ActivityCommonTopicListBinding implements ClickListener.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the views that have ids to binding-array slots. Slots 0 to 2 (the root, the image view
     * and the inner frame) have no entry and are found by binding tags.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.loading, 3);
        sViewsWithIds.put(R.id.fl_tab, 4);
        sViewsWithIds.put(R.id.tab_layout, 5);
        sViewsWithIds.put(R.id.fl_content, 6);
    }
    // views
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final FrameLayout flContainer;
    // listeners
    @Nullable
    private final View.OnClickListener clickListener;

    public ActivityCommonTopicListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 7 sizes the array for slots 0 through 6, one past the highest mapped index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivityCommonTopicListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[6]
            , (FrameLayout) bindings[4]
            , (ImageView) bindings[1]
            , (LoadingLayout) bindings[3]
            , (MTabLayout) bindings[5]
            );
        // Clears the tags that marked these views for lookup.
        this.imageView.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.flContainer = (FrameLayout) bindings[2];
        this.flContainer.setTag(null);
        setRootTag(root);
        // listeners
        clickListener = new ClickListener(this, 1);
        // Sets the invalidate-all bit so the first binding pass attaches the click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the all-ones starting value with just 0x2.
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 5 is accepted; other ids leave the binding untouched and return false.
        if (5 == variableId) {
            setViewModel((TopicViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable TopicViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // Bit 0 marks a model change, yet executeBindings does not test it because the layout
            // has no expression reading the model.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Taking and zeroing the mask together under the lock keeps a concurrent change as a
            // new bit for the next pass.
            mDirtyFlags = 0;
        }
        TopicViewModel viewModel = this.viewModel;
        // Only bit 0x2 attaches the listener. For example, a mask of 0x1 after setViewModel skips
        // this block, and the listener attached earlier stays.
        if ((dirtyFlags & 0x2L) != 0) {

            this.imageView.setOnClickListener(clickListener);
        }
    }
    // callback impls
    @Override
    public final void onViewClicked(int sourceId , android.view.View callbackArg_0) {
        TopicViewModel viewModel = this.viewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;


        // The null check happens per click, so clicks with no model set do nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {



            viewModel.showCategoryFilter(callbackArg_0);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local fields there is nothing observed, so no field change can trigger a
        // rebind.
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): invalidate all
    flag mapping end*/
}
