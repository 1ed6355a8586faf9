/*
 * Binds a list screen's layout to a TaskListViewModel. The view model's taskCountText
 * ObservableField is shown in a TextView, and the loading, refresh and list views are handed to
 * the superclass by id. Setting the view model, or a change in the observed field, sets a dirty
 * bit and requests a rebind. executeBindings then re-registers the listener on the current field
 * and copies its value into the text. Bit 0x1 marks a field change, 0x2 a replaced view model and
 * 0x4 a full rebind.
 */
package com.ximalaya.kidknowledge.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.pages.mine.study.task.page.TaskListViewModel;

public class TaskListBindingImpl extends FragmentStudyTaskListBinding  {

    @androidx.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @androidx.annotation.Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views with an id but no binding expression go into fixed slots 2 to 4 of the five-slot
        // array, while slots 0 and 1 hold the root and the count text.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.loading, 2);
        sViewsWithIds.put(R.id.refresh_layout, 3);
        sViewsWithIds.put(R.id.rv_list, 4);
    }
    // views
    @androidx.annotation.NonNull
    private final LinearLayout mRootLayout;
    @androidx.annotation.NonNull
    private final TextView mTaskCountText;

    public TaskListBindingImpl(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private TaskListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observable-field slot, which updateRegistration(0, ...) uses for
        // taskCountText.
        super(bindingComponent, root, 1
            , (com.ximalaya.kidknowledge.widgets.loadinglayout.LoadingLayout) bindings[2]
            , (com.scwang.smartrefresh.layout.SmartRefreshLayout) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            );
        this.mRootLayout = (android.widget.LinearLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.mTaskCountText = (android.widget.TextView) bindings[1];
        this.mTaskCountText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A full rebind sets 0x4, which lies inside the 0x7 mask, so the count text is
                // rewritten on the next pass.
                mDirtyFlags = 0x4L;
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
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // Only id 5 is handled; other ids return false and change nothing.
        if (5 == variableId) {
            setTaskListViewModel((TaskListViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTaskListViewModel(@androidx.annotation.Nullable TaskListViewModel TaskListViewModel) {
        // Storing a new view model marks only 0x2; the listener moves from the old field to the
        // new one during the next pass.
        this.taskListViewModel = TaskListViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Slot 0 is the only registered observable, the view model's taskCountText.
            case 0 :
                return onChangeTaskCountText((androidx.databinding.ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTaskCountText(androidx.databinding.ObservableField<String> TaskCountText, int fieldId) {
        // Only a change notification with id 0 marks the text dirty and returns true; other field
        // ids are ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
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
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableField<String> taskListViewModelTaskCountText = null;
        java.lang.String taskListViewModelTaskCountTextGet = null;
        com.ximalaya.kidknowledge.pages.mine.study.task.page.TaskListViewModel taskListViewModel = this.taskListViewModel;

        // Any of the three bits leads to the same work, so a field change, a new view model or a
        // full rebind all reread the text.
        if ((dirtyFlags & 0x7L) != 0) {



                if (taskListViewModel != null) {
                    // read taskListViewModel.taskCountText
                    taskListViewModelTaskCountText = taskListViewModel.taskCountText;
                }
                // Registering on every pass moves the listener to the current field. Passing null,
                // as with a null view model, drops the old registration, so later changes to a
                // replaced field no longer trigger rebinds.
                updateRegistration(0, taskListViewModelTaskCountText);


                // A null view model or a null field leaves the value null, and null is then
                // written as the TextView's text.
                if (taskListViewModelTaskCountText != null) {
                    // read taskListViewModel.taskCountText.get()
                    taskListViewModelTaskCountTextGet = taskListViewModelTaskCountText.get();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mTaskCountText, taskListViewModelTaskCountTextGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): taskListViewModel.taskCountText
        flag 1 (0x2L): taskListViewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
