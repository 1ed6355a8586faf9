/*
 * Keeps the title, the filter label and the label's visibility in step with a
 * CourseCategoryViewModel. The model's three observable fields, countText, filterText and
 * emptyVisible, are watched through listener slots 0 to 2. A change in one of them sets a bit in
 * dirtyFlags, and a rebind is requested. executeBindings then reads only the values whose bits are
 * set and pushes them into titleText and actionText. Replacing the model, or invalidating
 * everything, sets bits that force all three values to be read again. A click on actionText is
 * passed to the model's showFilterPopup.
 */
package com.ximalaya.kidknowledge.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.click.ClickListener;
import com.ximalaya.kidknowledge.pages.course.category.CourseCategoryViewModel;

public class ActivityCourseCategoryBindingImpl extends ActivityCourseCategoryBinding implements ClickListener.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps views that are found by resource id, rather than by binding tag, to their slot in the
     * bindings array. Slots 0 to 4 are the tagged views read in the constructor.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.loading, 5);
        sViewsWithIds.put(R.id.rv_category_list, 6);
        sViewsWithIds.put(R.id.layout_flow, 7);
        sViewsWithIds.put(R.id.course_loading, 8);
        sViewsWithIds.put(R.id.refresh_layout, 9);
        sViewsWithIds.put(R.id.rv_list_course, 10);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @NonNull
    private final android.widget.FrameLayout frameContainer;
    @NonNull
    private final android.widget.LinearLayout sectionLayout;
    @NonNull
    private final android.widget.TextView titleText;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener clickCallback;
    /**
     * Bits are 0x1 countText changed, 0x2 filterText changed, 0x4 emptyVisible changed, 0x8
     * category replaced and 0x10 full rebind. The field starts at -1, which is all bits, until
     * invalidateAll overwrites it in the constructor.
     */
    private long dirtyFlags = -1L;

    public ActivityCourseCategoryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree once and fills an 11-slot array, with one slot for each view
        // the layout references.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ActivityCourseCategoryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the number of observable listener slots, matching the three updateRegistration
        // indices used in executeBindings.
        super(bindingComponent, root, 3
            , (com.ximalaya.kidknowledge.widgets.loadinglayout.LoadingLayout) bindings[8]
            , (com.ximalaya.kidknowledge.widgets.FlowLayout) bindings[7]
            , (com.ximalaya.kidknowledge.widgets.loadinglayout.LoadingLayout) bindings[5]
            , (com.scwang.smartrefresh.layout.SmartRefreshLayout) bindings[9]
            , (androidx.recyclerview.widget.RecyclerView) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[10]
            , (android.widget.TextView) bindings[4]
            );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Clears the tag that mapBindings used to locate this view, so the tag is free again.
        this.rootLayout.setTag(null);
        this.frameContainer = (android.widget.FrameLayout) bindings[1];
        this.frameContainer.setTag(null);
        this.sectionLayout = (android.widget.LinearLayout) bindings[2];
        this.sectionLayout.setTag(null);
        this.titleText = (android.widget.TextView) bindings[3];
        this.titleText.setTag(null);
        this.actionText.setTag(null);
        // Links the root view to this binding so that DataBindingUtil can look the binding up from
        // the root later.
        setRootTag(root);
        // listeners
        clickCallback = new ClickListener(this, 1);
        // Schedules the first pass, which fills every bound view and attaches the click listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns the value rather than ORing it in. Bit 0x10 alone is enough because
                // every update mask in executeBindings includes it.
                dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any change has been recorded but not yet applied by executeBindings.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 5 is the id notified in setCategory for the category property. Any other id is reported
        // as not handled.
        if (5 == variableId) {
            setCategory((CourseCategoryViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCategory(@Nullable CourseCategoryViewModel category) {
        // The field is written outside the lock. executeBindings copies it into a local once, so
        // each pass works with a single model.
        this.category = category;
        synchronized(this) {
            // Bit 0x8 is part of all three read masks. A new model therefore forces the title,
            // filter text and visibility to be read again, and moves their listeners to the new
            // model's fields.
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateRegistration: 0 is countText, 1 is
        // filterText and 2 is emptyVisible.
        switch (localFieldId) {
            case 0 :
                return onChangeTitle((ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeSubtitle((ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeVisible((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTitle(ObservableField<java.lang.String> CategoryTitle, int fieldId) {
        // fieldId 0 is the whole-value change that ObservableField.set reports. Other ids return
        // false, so no rebind follows.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSubtitle(ObservableField<java.lang.String> CategorySubtitle, int fieldId) {
        // Follows the same rule as countText, setting bit 0x2 for filterText.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVisible(ObservableBoolean CategoryEmptyVisible, int fieldId) {
        // Follows the same rule for emptyVisible, setting bit 0x4.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags under the lock. A change that arrives mid-pass then sets
            // fresh bits and schedules another pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String categoryTitleGet = null;
        ObservableField<java.lang.String> categoryTitle = null;
        // Read once into a local so the whole pass uses one model, even if setCategory runs at the
        // same time.
        CourseCategoryViewModel category = this.category;
        java.lang.String categoryVisibleGetText = null;
        ObservableField<java.lang.String> categoryVisibleGetTextGetFilterText = null;
        int categoryEmptyVisibleGetVISIBLEint0VISIBLE= 0;
        boolean categoryEmptyVisibleGet = false;
        ObservableBoolean categoryEmptyVisible = null;
        // 0x1f covers all five input bits. When none is set, every read is skipped, and so is
        // every view write below.
        long dirtyFlagsAndL19 = dirtyFlags & 0x1fL;
        if (dirtyFlagsAndL19 != 0) {
            // 0x19 means a full rebind, a new model or a countText change. For example, if only
            // filterText changed the flags are 0x2, and 0x2 & 0x19 is 0, so countText is neither
            // read nor written.
            if ((dirtyFlags & 0x19L) != 0) {

                    if (category != null) {
                        // read category.countText
                        categoryTitle = category.countText;
                    }
                    // Runs even when the model is null. Registering null drops the listener on the
                    // previous model's field, so the old model no longer triggers rebinds.
                    updateRegistration(0, categoryTitle);


                // When the model or its field is null, the title stays null and is written as
                // empty text.
                if (categoryTitle != null) {
                    // read category.countText.get()
                    categoryTitleGet = categoryTitle.get();
                }
            }
            // 0x1a means a full rebind, a new model or a filterText change.
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (category != null) {
                        // read category.filterText
                        categoryVisibleGetTextGetFilterText = category.filterText;
                    }
                    updateRegistration(1, categoryVisibleGetTextGetFilterText);


                if (categoryVisibleGetTextGetFilterText != null) {
                    // read category.filterText.get()
                    categoryVisibleGetText = categoryVisibleGetTextGetFilterText.get();
                }
            }
            // 0x1c means a full rebind, a new model or an emptyVisible change. A null model or
            // field leaves the value false, which hides actionText.
            if ((dirtyFlags & 0x1cL) != 0) {

                    if (category != null) {
                        // read category.emptyVisible
                        categoryEmptyVisible = category.emptyVisible;
                    }
                    updateRegistration(2, categoryEmptyVisible);


                if (categoryEmptyVisible != null) {
                    // read category.emptyVisible.get()
                    categoryEmptyVisibleGet = categoryEmptyVisible.get();
                }
                if((dirtyFlags & 0x1cL) != 0) {
                    if(categoryEmptyVisibleGet) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }


                    // read category.emptyVisible.get() ? View.VISIBLE : View.GONE
                    categoryEmptyVisibleGetVISIBLEint0VISIBLE = categoryEmptyVisibleGet ? android.view.View.VISIBLE : android.view.View.GONE;
            }
        }
        // batch finished
        if ((dirtyFlags & 0x19L) != 0) {

            this.titleText.setText(categoryTitleGet);
        }
        if ((dirtyFlags & 0x10L) != 0) {

            // Attached only on a full rebind. A later model swap needs no new listener because
            // onViewClicked reads the current model at click time.
            this.actionText.setOnClickListener(clickCallback);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // The adapter compares the new text with the current text and skips setting it when
            // they are equal.
            TextViewBindingAdapter.setText(this.actionText, categoryVisibleGetText);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            // true gives VISIBLE and false gives GONE, so a hidden label also gives up its space
            // in the layout.
            this.actionText.setVisibility(categoryEmptyVisibleGetVISIBLEint0VISIBLE);
        }
    }
    // callback impls
    @Override
    public final void onViewClicked(int callbackArg_0, android.view.View callbackArg_1) {
        // localize variables for thread safety
        // category
        CourseCategoryViewModel category = this.category;
        // category != null
        boolean categoryJavaLangObjectNull = false;



        // A click while no model is set does nothing. Otherwise the clicked view is passed on to
        // the model.
        categoryJavaLangObjectNull = (category) != (null);
        if (categoryJavaLangObjectNull) {



            category.showFilterPopup(callbackArg_1);
        }
    }
}
