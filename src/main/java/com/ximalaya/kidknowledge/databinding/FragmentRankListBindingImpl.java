/*
 * Concrete binding for the rank-list layout. It shows the bound bean's rank rule in a text view.
 * setRankResult stores the bean, sets dirty bit 0x1 and requests a rebind, while invalidateAll
 * sets bit 0x2. executeBindings then copies the rule string into the text view whenever either bit
 * is set.
 */
package com.ximalaya.kidknowledge.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ximalaya.kidknowledge.R;

public class FragmentRankListBindingImpl extends FragmentRankListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;

    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Only the list has an id. Slot 1, the rule text, has no id entry here, so mapBindings
        // locates it through the layout's binding tag. Slot 0 is the root.
        sViewsWithIds.put(R.id.rv_list, 2);
    }
    // views
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final TextView rankRuleText;

    public FragmentRankListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, includes, sViewsWithIds));
    }
    private FragmentRankListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        // The text view in slot 1 is kept private because it is filled only by executeBindings.
        this.rankRuleText = (TextView) bindings[1];
        this.rankRuleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets bit 0x2 so the next executeBindings rewrites the text even if the bean has
                // not changed.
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
        // Id 8 is the only one handled, by routing it to setRankResult. Any other id returns
        // false.
        if (8 == variableId) {
            setRankResult((com.ximalaya.kidknowledge.pages.rank.bean.RankResultBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setRankResult(@Nullable com.ximalaya.kidknowledge.pages.rank.bean.RankResultBean RankResult) {
        this.rankResult = RankResult;
        synchronized(this) {
            // Bit 0x1 marks the bean as changed. The same id 8 is passed to notifyPropertyChanged
            // below.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String rankResultRankRule = null;
        com.ximalaya.kidknowledge.pages.rank.bean.RankResultBean rankResult = this.rankResult;

        // Mask 0x3 covers both bits. For example, after setRankResult the flags are 0x1, and 0x1 &
        // 0x3 is nonzero, so the rule is read.
        if ((dirtyFlags & 0x3L) != 0) {



                if (rankResult != null) {
                    // read rankResult.rankRule
                    rankResultRankRule = rankResult.getRankRule();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // A null bean leaves rankResultRankRule null, which is passed to setText as it is.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.rankRuleText, rankResultRankRule);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): rankResult
        flag 1 (0x2L): null
    flag mapping end*/
}
