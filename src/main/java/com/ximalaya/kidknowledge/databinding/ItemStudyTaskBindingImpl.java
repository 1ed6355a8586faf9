/*
 * Keeps one study task row in sync with its bean and the task list view model through a bit set of
 * dirty flags. The two setters and invalidateAll set bits and request a rebind. executeBindings
 * later takes and clears those bits under the object's lock, recomputes only the values whose
 * inputs changed, and pushes them into the tip, title, type label, status icon and join-count
 * views. A click on the root card is forwarded through onViewClicked to the view model together
 * with the current item.
 */
package com.ximalaya.kidknowledge.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ximalaya.kidknowledge.generated.callback.OnClickListener;
import com.ximalaya.kidknowledge.pages.mine.study.task.bean.StudyTaskBean;
import com.ximalaya.kidknowledge.pages.mine.study.task.page.TaskListViewModel;

public class ItemStudyTaskBindingImpl extends ItemStudyTaskBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final CardView mRootCard;
    @NonNull
    private final TextView mTipText;
    @NonNull
    private final TextView mTypeLabel;
    @NonNull
    private final ImageView mStatusIcon;
    @Nullable
    private final android.view.View.OnClickListener mItemClickListener;
    /**
     * Bit 0x1 marks the item changed, 0x2 the view model and 0x4 a full refresh; the constructor's
     * invalidateAll replaces the initial -1 with 0x4 before any binding runs.
     */
    private long mDirtyFlags = -1L;

    public ItemStudyTaskBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the layout's six bound views into an array indexed by binding slot,
        // which the private constructor then unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemStudyTaskBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            );
        // Slot 0 is the root card and slots 3 to 5 are views kept only in this class; slots 1 and
        // 2 went to the superclass as title and join count.
        this.mRootCard = (CardView) bindings[0];
        this.mRootCard.setTag(null);
        this.mTipText = (TextView) bindings[3];
        this.mTipText.setTag(null);
        this.mTypeLabel = (TextView) bindings[4];
        this.mTypeLabel.setTag(null);
        this.mStatusIcon = (ImageView) bindings[5];
        this.mStatusIcon.setTag(null);
        this.mJoinCountText.setTag(null);
        this.mTitleText.setTag(null);
        // Tags the root with this binding so a later bind on the same view can find it.
        setRootTag(root);
        // listeners
        mItemClickListener = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 falls inside every mask tested in executeBindings (0x7, 0x5 and 0x4), so a
                // full refresh recomputes every value and reattaches the click listener.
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

    /**
     * Routes a variable by id: 2 goes to setItem and 5 to setViewModel, each with an unchecked
     * cast, and any other id returns false and changes nothing.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setItem((com.ximalaya.kidknowledge.pages.mine.study.task.bean.StudyTaskBean) variable);
        }
        else if (5 == variableId) {
            setViewModel((TaskListViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable StudyTaskBean item) {
        this.mItem = item;
        synchronized(this) {
            // The lock pairs with the one in executeBindings, so a bit set during a pass is either
            // consumed by that pass or kept for the next one.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable TaskListViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, since the local field count passed up is 0, so a field
        // change never triggers a rebind here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the shared flags in one locked step; the branch bits 0x8 to 0x40 are
        // added only to this local copy and never reach mDirtyFlags.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelTaskTypeName = null;
        android.graphics.drawable.Drawable viewModelTaskTypeBg = null;
        android.graphics.drawable.Drawable viewModelTaskStatusDrawable = null;
        boolean itemGetTypeIsTypeEight = false;
        boolean itemGetTypeIsTypeTwenty = false;
        boolean itemGetTypeIsTypeEightOrTwenty = false;
        int itemGetType = 0;
        java.lang.String itemGetItemGetTip = null;
        java.lang.String itemGetTypeIsTypeEightOrTwentyItemGetItemTitleItemGetItemExamName = null;
        TaskListViewModel viewModel = mViewModel;
        java.lang.String viewModelJoinCount = null;
        com.ximalaya.kidknowledge.pages.mine.study.task.bean.StudyTaskBean item = mItem;
        com.ximalaya.kidknowledge.pages.mine.study.task.bean.StudyTaskBean.TaskItemBean itemGetItem = null;
        java.lang.String itemGetItemTitle = null;
        java.lang.String itemGetItemExamName = null;

        if ((dirtyFlags & 0x7L) != 0) {

            // Runs for an item change or a full refresh; a view model change alone skips these
            // reads, and the tip and title texts keep their previous values.
            if ((dirtyFlags & 0x5L) != 0) {

                // With a null item the type stays 0 and the nested item stays null, so the tip is
                // null and the title takes the exam-name path, which also yields null.
                if (item != null) {
                    // read item.getItem()
                    itemGetItem = item.getItem();
                    // read item.getType()
                    itemGetType = item.getType();
                }

                if (itemGetItem != null) {
                    // read item.getItem().getTip()
                    itemGetItemGetTip = itemGetItem.getTip();
                }
                // read item.getType() == 8
                itemGetTypeIsTypeEight = itemGetType == 8;
                // 0x10 records type 8 and 0x8 any other type; only 0x8 leads to the comparison
                // with 20 below.
                if(itemGetTypeIsTypeEight) {
                        dirtyFlags |= 0x10L;
                }
                    else {
                        dirtyFlags |= 0x8L;
                }
            }

                // These four reads run on any flag and receive the item even when it is null; with
                // a null view model all four stay null, and the type label, its background, the
                // status icon and the join count are set to null.
                if (viewModel != null) {
                    // read viewModel.taskTypeName(item)
                    viewModelTaskTypeName = viewModel.taskTypeName(item);
                    // read viewModel.joinCount(item)
                    viewModelJoinCount = viewModel.joinCount(item);
                    // read viewModel.taskTypeBg(item)
                    viewModelTaskTypeBg = viewModel.taskTypeBg(item);
                    // read viewModel.taskStatusDrawable(item)
                    viewModelTaskStatusDrawable = viewModel.taskStatusDrawable(item);
                }
        }
        // the type is only compared with 20 when it is not 8
        if ((dirtyFlags & 0x8L) != 0) {
            // read item.getType() == 20
            itemGetTypeIsTypeTwenty = itemGetType == 20;
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // types 8 and 20 show the item's title, all others its exam name
            itemGetTypeIsTypeEightOrTwenty = itemGetTypeIsTypeEight ? true : itemGetTypeIsTypeTwenty;
            // Example: type 20 gives isEight false, so 0x8 is set, isTwenty becomes true and 0x40
            // selects the title read; type 3 ends with 0x20 and the exam-name read.
            if(itemGetTypeIsTypeEightOrTwenty) {
                    dirtyFlags |= 0x40L;
            }
                else {
                    dirtyFlags |= 0x20L;
            }
        }
        if ((dirtyFlags & 0x40L) != 0) {
            if (itemGetItem != null) {
                // read item.getItem().getTitle()
                itemGetItemTitle = itemGetItem.getTitle();
            }
        }
        if ((dirtyFlags & 0x20L) != 0) {
            if (itemGetItem != null) {
                // read item.getItem().getExamName()
                itemGetItemExamName = itemGetItem.getExamName();
            }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            itemGetTypeIsTypeEightOrTwentyItemGetItemTitleItemGetItemExamName = ((itemGetTypeIsTypeEightOrTwenty) ? (itemGetItemTitle) : (itemGetItemExamName));
        }
        // batch finished
        if ((dirtyFlags & 0x5L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mTipText, itemGetItemGetTip);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mTitleText, itemGetTypeIsTypeEightOrTwentyItemGetItemTitleItemGetItemExamName);
        }
        // Refreshed on every change, because each value comes from the view model applied to the
        // item.
        if ((dirtyFlags & 0x7L) != 0) {
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mTypeLabel, viewModelTaskTypeBg);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mTypeLabel, viewModelTaskTypeName);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mStatusIcon, viewModelTaskStatusDrawable);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mJoinCountText, viewModelJoinCount);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // The listener is attached only on a full refresh; it reads the view model and item at
            // click time, so it never needs replacing.
            this.mRootCard.setOnClickListener(mItemClickListener);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void onViewClicked(int flag,android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        TaskListViewModel viewModel = mViewModel;
        // item
        com.ximalaya.kidknowledge.pages.mine.study.task.bean.StudyTaskBean item = mItem;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            // The item is passed as it is at click time and may be null; a click before any view
            // model is set does nothing.
            viewModel.onStudyTaskClick(callbackArg_0,item);
        }
    }
}
