/*
 * Binds one study history row from a history bean and its view model, using fields and views
 * inherited from ItemStudyHistoryBinding. Setting the view model, setting the bean, or calling
 * invalidateAll each sets a dirty bit and requests a rebind. executeBindings takes and clears the
 * bits under lock and refreshes two groups of views. Values the view model computes from the bean
 * refresh on any change; values read straight from the bean's nested item refresh only when the
 * bean changed or a full refresh is pending. A click on the root layout forwards the view and bean
 * to onHistoryItemClick.
 */
package com.ximalaya.kidknowledge.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.generated.callback.OnClickListener;
import com.ximalaya.kidknowledge.pages.mine.study.history.StudyHistoryViewModel;
import com.ximalaya.kidknowledge.pages.mine.study.history.bean.StudyHistoryBean;

public class StudyHistoryItemBindingImpl extends ItemStudyHistoryBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slot 7 is filled by looking up point_assist by id; slots 0 to 6 come from the layout's
        // bound views.
        sViewsWithIds.put(R.id.point_assist, 7);
    }

    @NonNull
    private final ConstraintLayout mRootLayout;
    @NonNull
    private final ImageView mShelfImage;
    @NonNull
    private final TextView mPlayCountText;
    @Nullable
    private final android.view.View.OnClickListener mItemClickListener;
    @NonNull
    private final TextView mIntroText;
    /**
     * Bit 0x1 marks the view model, 0x2 the bean and 0x4 a full refresh; the constructor's
     * invalidateAll replaces the initial -1 with 0x4.
     */
    private long mDirtyFlags = -1L;

    public StudyHistoryItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots are collected, numbered 0 to 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private StudyHistoryItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order must match the superclass constructor's parameter order; slots 0, 3, 5 and 6
        // are kept only in this class.
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (android.view.View) bindings[7]
            , (TextView) bindings[4]
            , (TextView) bindings[2]
            );
        this.iconView.setTag(null);
        this.mRootLayout = (ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.mIntroText = (TextView) bindings[3];
        this.mIntroText.setTag(null);
        this.mShelfImage = (ImageView) bindings[5];
        this.mShelfImage.setTag(null);
        this.mPlayCountText = (TextView) bindings[6];
        this.mPlayCountText.setTag(null);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        setRootTag(root);
        // listeners
        mItemClickListener = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (5 == variableId) {
            setViewModel((StudyHistoryViewModel) variable);
        }
        else if (4 == variableId) {
            setStudyHistory((StudyHistoryBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable StudyHistoryViewModel ViewModel) {
        // Writes the inherited field that executeBindings and onViewClicked both read.
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setStudyHistory(@Nullable StudyHistoryBean studyHistory) {
        this.studyHistory = studyHistory;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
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
        java.lang.String viewModelLecturerIntroOrCurrentLessonStudyHistoryGetItemTitle = null;
        int studyHistoryGetItemShelfStatusViewGONEViewVISIBLE = 0;
        int studyHistoryGetType = 0;
        java.lang.String viewModelProgressText = null;
        java.lang.String viewModelCoverUrl = null;
        java.lang.String studyHistoryGetItemTitle = null;
        long studyHistoryGetItemPlayCount = 0;
        int viewModelShowSquareViewModelDimensionD72ViewModelDimensionD96 = 0;
        com.ximalaya.kidknowledge.pages.mine.study.history.StudyHistoryViewModel viewModel = this.viewModel;
        boolean viewModelShowSquare = false;
        com.ximalaya.kidknowledge.pages.mine.study.history.bean.StudyHistoryBean studyHistory = this.studyHistory;
        com.ximalaya.kidknowledge.pages.mine.study.history.bean.StudyHistoryBean.HistoryItemBean studyHistoryItem = null;
        boolean studyHistoryGetItemShelfStatusViewGONEViewVISIBLEJavaLangInteger0 = false;

        // Runs for every flag, because these values depend on both the view model and the bean; a
        // null view model leaves the intro, cover URL and progress text null and showSquare false.
        if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    // read viewModel.lecturerIntroOrCurrentLesson(studyHistory)
                    viewModelLecturerIntroOrCurrentLessonStudyHistoryGetItemTitle = viewModel.lecturerIntroOrCurrentLesson(studyHistory);
                    // read viewModel.coverUrl(studyHistory)
                    viewModelCoverUrl = viewModel.coverUrl(studyHistory);
                    // read viewModel.showSquare(studyHistory)
                    viewModelShowSquare = viewModel.showSquare(studyHistory);
                }
            if ((dirtyFlags & 0x7L) != 0) {
                // 0x10 marks the square case and 0x8 the other; both bits go only into the local
                // copy.
                if(viewModelShowSquare) {
                        dirtyFlags |= 0x10L;
                }
                    else {
                        dirtyFlags |= 0x8L;
                }
            }

                // The nested item is read on every change so that progressText below receives the
                // current item; it stays null when the bean is null.
                if (studyHistory != null) {
                    // read studyHistory.getItem()
                    studyHistoryItem = studyHistory.getItem();
                }
                // read viewModel.showSquare(studyHistory) ? @dimen/d_72 : @dimen/d_96
                viewModelShowSquareViewModelDimensionD72ViewModelDimensionD96 = (int) ((viewModelShowSquare) ? (this.iconView.getResources().getDimension(R.dimen.d_72)) : (this.iconView.getResources().getDimension(R.dimen.d_96)));

                if (viewModel != null) {
                    // read viewModel.progressText(item)
                    viewModelProgressText = viewModel.progressText(studyHistoryItem);
                }

            // Skipped on a view-model-only change, since title, shelf status and play count depend
            // only on the bean.
            if ((dirtyFlags & 0x6L) != 0) {
                // read item != null ? item.getTitle() : null
                studyHistoryGetItemTitle = ((studyHistoryItem) != (null)) ? (studyHistoryItem.getTitle()) : (null);
                // read item != null ? item.getShelfStatus() : 0
                studyHistoryGetItemShelfStatusViewGONEViewVISIBLEJavaLangInteger0 = (((studyHistoryItem) != (null)) ? (studyHistoryItem.getShelfStatus()) : (0)) == (0);
                // read item != null ? item.getPlayCount() : 0
                studyHistoryGetItemPlayCount = ((studyHistoryItem) != (null)) ? (studyHistoryItem.getPlayCount()) : (0);
                if(studyHistoryGetItemShelfStatusViewGONEViewVISIBLEJavaLangInteger0) {
                        dirtyFlags |= 0x40L;
                }
                    else {
                        dirtyFlags |= 0x20L;
                }
                // read (item != null ? item.getShelfStatus() : 0) == 0 ? View.VISIBLE : View.GONE
                studyHistoryGetItemShelfStatusViewGONEViewVISIBLE = ((studyHistoryGetItemShelfStatusViewGONEViewVISIBLEJavaLangInteger0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }

                // read (dirtyFlags & 0x6L) != 0
                if ((dirtyFlags & 0x6L) != 0)
                {
                    // The type stays 0 when the bean is null.
                    if(studyHistory != null)
                    {
                        // read studyHistory.getType()
                        studyHistoryGetType = studyHistory.getType();
                    }
                }
        }
        // batch finished
        if ((dirtyFlags & 0x6L) != 0) {
            this.mShelfImage.setVisibility(studyHistoryGetItemShelfStatusViewGONEViewVISIBLE);
            // setPlayCountText formats the count together with the bean's type.
            BindingAdapters.setPlayCountText(this.mPlayCountText, studyHistoryGetItemPlayCount, studyHistoryGetType);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleView, studyHistoryGetItemTitle);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // The icon height is set before the image loads; the loader gets the cover URL,
            // ic_default_book_list as one drawable, and a radius from the cpb_stroke_width
            // dimension.
            BindingAdapters.setViewHeight(this.iconView, (int) (viewModelShowSquareViewModelDimensionD72ViewModelDimensionD96));
            BindingAdapters.loadImageRadius(this.iconView, viewModelCoverUrl, (Drawable)null, getDrawableFromResource(this.iconView, R.drawable.ic_default_book_list), this.iconView.getResources().getDimension(R.dimen.cpb_stroke_width));
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mIntroText, viewModelLecturerIntroOrCurrentLessonStudyHistoryGetItemTitle);
            // titleView shows the view model's progress text, while subtitleView above shows the
            // item's title.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, viewModelProgressText);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // Attached only on a full refresh; the click path reads the view model and bean when
            // it runs.
            this.mRootLayout.setOnClickListener(mItemClickListener);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void onViewClicked(int flag,android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.ximalaya.kidknowledge.pages.mine.study.history.StudyHistoryViewModel viewModel = this.viewModel;
        // studyHistory
        com.ximalaya.kidknowledge.pages.mine.study.history.bean.StudyHistoryBean studyHistory = this.studyHistory;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            // Does nothing until a view model is set; the bean passed along may be null.
            viewModel.onHistoryItemClick(callbackArg_0, studyHistory);
        }
    }
}
