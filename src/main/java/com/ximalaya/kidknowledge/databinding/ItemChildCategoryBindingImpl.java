/*
 * Keeps the selected state of a CategoryBean reflected on the child category row's TextView.
 * setCategory, and change callbacks from the observed bean, set bits in mDirtyFlags and request a
 * rebind. executeBindings later takes and clears those bits under the lock and, if any are set,
 * reads isSelected and applies it through BindingAdapters.setSelected. Dirty state is shared
 * between the threads that call the setters and the binding pass, which is why mDirtyFlags is read
 * and changed inside synchronized blocks.
 */
package com.ximalaya.kidknowledge.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ItemChildCategoryBindingImpl extends ItemChildCategoryBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public ItemChildCategoryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the layout's bound views into an array of size 1, and index 0 is
        // the category TextView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private ItemChildCategoryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[0]
            );
        // Clearing the tag removes the binding marker left on the view by the layout, and
        // setRootTag links the root view to this binding.
        this.categoryName.setTag(null);
        setRootTag(root);
        // Marks everything dirty so that the first executeBindings applies the initial selected
        // state.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs the full-rebind bit 0x4; because executeBindings tests
                // the mask 0x7, this bit alone is enough to reapply the state.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit counts as pending, including the all-ones value the field starts
            // with.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 4 is category, as in the other category rows. Any other id is left unset and
        // returns false.
        if (4 == variableId) {
            setCategory((com.ximalaya.kidknowledge.pages.course.category.bean.CategoryBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCategory(@Nullable com.ximalaya.kidknowledge.pages.course.category.bean.CategoryBean Category) {
        // Moves observation slot 0 from the old bean to the new one, so property changes of the
        // new category reach onFieldChange; passing null drops the observation.
        updateRegistration(0, Category);
        this.mCategory = Category;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that bindable property 4 changed, then schedules
        // executeBindings instead of running it right away.
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0, the category, is observed; any other slot returns false, so no rebind
        // follows.
        switch (localFieldId) {
            case 0 :
                return onChangeCategory((com.ximalaya.kidknowledge.pages.course.category.bean.CategoryBean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeCategory(com.ximalaya.kidknowledge.pages.course.category.bean.CategoryBean Category, int fieldId) {
        // fieldId 0 means the whole bean changed and sets the category bit, while fieldId 9 sets
        // the selected bit 0x2; any other property returns false, so no rebind is requested.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 9) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Copying and zeroing in one locked step means bits set while this pass runs are kept
            // and trigger another pass instead of being lost.
            mDirtyFlags = 0;
        }
        boolean categorySelected = false;
        com.ximalaya.kidknowledge.pages.course.category.bean.CategoryBean category = mCategory;

        if ((dirtyFlags & 0x7L) != 0) {



                // A null category leaves categorySelected false, so the text view is shown
                // unselected.
                if (category != null) {
                    // read category.selected
                    categorySelected = category.isSelected();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            BindingAdapters.setSelected(this.categoryName, categorySelected);
        }
    }
    // dirty bits: 0x1 category, 0x2 category.selected, 0x4 full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
