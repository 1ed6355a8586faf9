/*
 * Fills a course category row: the category name, a count text chosen by the listener's course
 * type, a selection indicator and a background, and it routes row clicks to the view model. Each
 * setter, and each observed change of the category bean, sets bits in mDirtyFlags and requests a
 * rebind. executeBindings takes those bits, works out only the values whose inputs changed, and
 * pushes them to the views. The ClickListener built in the constructor calls onViewClicked, which
 * reads the listener, category and position as they are at click time.
 */
package com.ximalaya.kidknowledge.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.R;

public class ItemCourseCategoryBindingImpl extends ItemCourseCategoryBinding implements com.ximalaya.kidknowledge.click.ClickListener.ClickCallback {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Created once with source id 1 and this binding as the callback, and attached to the root
     * only on a full rebind.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public ItemCourseCategoryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns four views: the root ConstraintLayout at 0, the indicator at 1, the
        // title at 2 and the count at 3. The super call passes 1 because only the category is
        // observed.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemCourseCategoryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.view.View) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        this.indicatorView.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.titleView.setTag(null);
        this.countView.setTag(null);
        setRootTag(root);
        // Has to exist before invalidateAll, because the first executeBindings attaches it to the
        // root.
        mCallback1 = new com.ximalaya.kidknowledge.click.ClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is in every mask that executeBindings tests except 0x180, and the 0x15
                // block then sets one of the 0x180 branch bits, so a full rebind updates every
                // view.
                mDirtyFlags = 0x10L;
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
        // Ids 7, 5 and 4 map to position, listener and category, matching the ids the setters pass
        // to notifyPropertyChanged; any unknown id returns false.
        if (7 == variableId) {
            setPosition((java.lang.Integer) variable);
        }
        else if (5 == variableId) {
            setListener((com.ximalaya.kidknowledge.pages.course.category.CourseCategoryViewModel) variable);
        }
        else if (4 == variableId) {
            setCategory((com.ximalaya.kidknowledge.pages.course.category.bean.CategoryBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPosition(@Nullable java.lang.Integer Position) {
        // Position is not observed, and its bit 0x2 lies in none of the masks that executeBindings
        // tests, so a new position alone refreshes no view; the click handler reads the new value
        // directly.
        this.mPosition = Position;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setListener(@Nullable com.ximalaya.kidknowledge.pages.course.category.CourseCategoryViewModel Listener) {
        // The listener bit 0x4 lies in mask 0x15, so a new listener recomputes the count text from
        // its courseType; the listener itself is not observed.
        this.mListener = Listener;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Override
    public void setCategory(@Nullable com.ximalaya.kidknowledge.pages.course.category.bean.CategoryBean Category) {
        // Moves observation slot 0 to the new bean so that its property changes arrive in
        // onFieldChange.
        updateRegistration(0, Category);
        this.mCategory = Category;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeCategory((com.ximalaya.kidknowledge.pages.course.category.bean.CategoryBean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeCategory(com.ximalaya.kidknowledge.pages.course.category.bean.CategoryBean Category, int fieldId) {
        // fieldId 0, the whole bean, sets 0x1, which feeds the name, count and selection masks,
        // while fieldId 9 sets only 0x8, so just the indicator and background are refreshed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 9) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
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
            // Copying and zeroing under the lock keeps any bits set during this pass for the next
            // one.
            mDirtyFlags = 0;
        }
        java.lang.Integer position = mPosition;
        int colorInt = 0;
        com.ximalaya.kidknowledge.pages.course.category.CourseCategoryViewModel listener = mListener;
        int courseCountInt = 0;
        int corpResourceCountInt = 0;
        boolean categorySelected = false;
        java.lang.String typecount = null;
        int viewVISIBLEViewINVISIBLE = 0;
        boolean typeNUMBER10 = false;
        int listenerCourseType = 0;
        int courseCount = 0;
        int corpResourceCount = 0;
        com.ximalaya.kidknowledge.pages.course.category.bean.CategoryBean category = mCategory;
        java.lang.String categoryCategoryName = null;

        if ((dirtyFlags & 0x15L) != 0) {



                // With no listener, courseType stays 0, so the course count is shown.
                if (listener != null) {
                    // read listener.courseType
                    listenerCourseType = listener.courseType;
                }


                // course type 10 shows the corp resource count instead of the course count
                typeNUMBER10 = (listenerCourseType) == (10);
            // Records which count branch was taken, so the 0x180 block reads only the count it
            // needs: for example, courseType 10 sets 0x100 and reads getCorpResourceCount, while
            // any other type sets 0x80 and reads getCourseCount.
            if((dirtyFlags & 0x15L) != 0) {
                if(typeNUMBER10) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
        }
        if ((dirtyFlags & 0x19L) != 0) {



                if (category != null) {
                    // read category.selected
                    categorySelected = category.isSelected();
                }
            if((dirtyFlags & 0x19L) != 0) {
                if(categorySelected) {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x200L;
                }
            }
                // A selected row shows the indicator on a white background; an unselected row
                // hides the indicator with INVISIBLE, which keeps its space in the layout, and
                // uses color_F5F6F7.
                if(categorySelected) {
                    viewVISIBLEViewINVISIBLE = android.view.View.VISIBLE;
                } else {
                    viewVISIBLEViewINVISIBLE = android.view.View.INVISIBLE;
                }
                if(categorySelected) {
                    // The color is resolved through the root view's context.
                    colorInt = getColorFromResource(mboundView0, R.color.white);
                } else {
                    colorInt = getColorFromResource(mboundView0, R.color.color_F5F6F7);
                }
        }
        if ((dirtyFlags & 0x180L) != 0) {



                // Both counts stay 0 when the category is null.
                if ((dirtyFlags & 0x100L) != 0 && category != null) {
                    // read category.corpResourceCount
                    corpResourceCount = category.getCorpResourceCount();
                }



                if ((dirtyFlags & 0x80L) != 0 && category != null) {
                    // read category.courseCount
                    courseCount = category.getCourseCount();
                }
        }
        if ((dirtyFlags & 0x15L) != 0) {

                if(typeNUMBER10) {
                        corpResourceCountInt = corpResourceCount;
                }
                else {
                        courseCountInt = courseCount;
                }
            // For example, a course count of 12 with a courseType other than 10 gives 12 followed
            // by the fixed suffix, and a null category gives 0 with the suffix.
            typecount = ((typeNUMBER10) ? (corpResourceCountInt) : (courseCountInt)) + "课";
        }
        if ((dirtyFlags & 0x11L) != 0) {



                if (category != null) {
                    // read category.categoryName
                    categoryCategoryName = category.getCategoryName();
                }
        }
        // Each view is written only when its mask changed: the count text on 0x15, the indicator
        // and background on 0x19, the click listener on 0x10 and the title on 0x11.
        if ((dirtyFlags & 0x15L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.countView, typecount);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            this.indicatorView.setVisibility(viewVISIBLEViewINVISIBLE);
            // Converters wraps the color int in a ColorDrawable before it is set as the
            // background.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, androidx.databinding.adapters.Converters.convertColorToDrawable(colorInt));
        }
        if ((dirtyFlags & 0x10L) != 0) {

            this.mboundView0.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x11L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, categoryCategoryName);
        }
    }
    @Override
    public final void onViewClicked(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // listener
        com.ximalaya.kidknowledge.pages.course.category.CourseCategoryViewModel listener = mListener;
        // listener != null
        boolean listenerSelectCategoryJavaLangObjectNull = false;
        // position
        java.lang.Integer position = mPosition;
        // category
        com.ximalaya.kidknowledge.pages.course.category.bean.CategoryBean category = mCategory;



        // A null listener makes the click do nothing, and category and position are passed as they
        // are, so either can reach selectCategory as null.
        listenerSelectCategoryJavaLangObjectNull = (listener) != (null);
        if (listenerSelectCategoryJavaLangObjectNull) {




            listener.selectCategory(category, position);
        }
    }
    // dirty bits: 0x1 category, 0x2 position, 0x4 listener, 0x8 category.selected, 0x10 full rebind;
    // 0x20 to 0x400 mark the branch taken for the derived values
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
