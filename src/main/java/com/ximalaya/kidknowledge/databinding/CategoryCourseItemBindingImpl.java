/*
 * Binds one course row. The three setters and invalidateAll set dirty bits, and on each rebind
 * pass executeBindings reads the CourseCategoryViewModel, the RankItemBean and the count, then
 * writes only the views whose inputs changed. Bit 0x1 stands for the category, 0x2 for the count,
 * 0x4 for the item and 0x8 for a full rebind. So the masks 0xd, 0xc and 0xa select
 * category-or-item, item-only and count-driven work, each of them also covering a full rebind. A
 * click on the root goes through a ClickListener back into onViewClicked, which forwards it to the
 * category's onCourseClick.
 */
package com.ximalaya.kidknowledge.databinding;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.click.ClickListener;
import com.ximalaya.kidknowledge.pages.course.category.CourseCategoryViewModel;
import com.ximalaya.kidknowledge.pages.rank.bean.RankItemBean;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils;

import java.util.concurrent.TimeUnit;

/**
 * Implements ClickCallback so that one ClickListener, created with callback id 1, can call back
 * into this binding and read its current category and item.
 */
public class CategoryCourseItemBindingImpl extends CategoryCourseItemBinding implements ClickListener.ClickCallback {

    @androidx.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @androidx.annotation.Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }
    // views
    @androidx.annotation.NonNull
    private final ConstraintLayout mRoot;
    @androidx.annotation.NonNull
    private final TextView mTvRank;
    // listeners
    @androidx.annotation.Nullable
    private final android.view.View.OnClickListener mCallback;

    /**
     * Collects nine views from the root into slots 0 to 8, which the private constructor then
     * casts into fields.
     */
    public CategoryCourseItemBindingImpl(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private CategoryCourseItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order matters: 1 is the cover, 2 the title, 3 the subtitle, 4 and 5 the two
        // lecturer views, 6 the view stored as tvPlayCount and 7 the duration, while 0 is the root
        // and 8 the rank text.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[6]
            );
        // Tags are cleared once the views are collected, so the layout's binding tags do not stay
        // on the live views.
        this.ivCover.setTag(null);
        this.mRoot = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mRoot.setTag(null);
        this.mTvRank = (android.widget.TextView) bindings[8];
        this.mTvRank.setTag(null);
        this.tvDuration.setTag(null);
        this.tvLecturer.setTag(null);
        this.tvLecturerBack.setTag(null);
        this.tvSubtitle.setTag(null);
        this.tvTitle.setTag(null);
        this.tvPlayCount.setTag(null);
        // Tags the root with this binding so that a later lookup on the same view finds this
        // instance instead of mapping again.
        setRootTag(root);
        // listeners
        mCallback = new ClickListener(this, 1);
        // Schedules the first full bind; until that pass runs, the views show only what the layout
        // itself sets.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any pending bits with the full-rebind bit alone. Bit 0x8 falls inside
                // every mask checked in executeBindings, so every view is written on the next
                // pass.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the all-ones starting value, means a pass is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable)  {
        boolean variableSet = true;
        // Variable ids 5, 7 and 4 route to the category, count and item setters; any other id
        // leaves the binding untouched and returns false.
        if (5 == variableId) {
            setCategory((CourseCategoryViewModel) variable);
        }
        else if (7 == variableId) {
            setCount((Integer) variable);
        }
        else if (4 == variableId) {
            setItem((RankItemBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCategory(@androidx.annotation.Nullable CourseCategoryViewModel Category) {
        this.mCategory = Category;
        synchronized(this) {
            // Marks only the category bit, so executeBindings redoes the 0xd work (cover, lecturer
            // text, update text). Title, subtitle, duration and the count margin are left as they
            // are.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        // requestRebind coalesces requests, so setting all three values in a row yields one pass
        // with bits 0x7 set.
        super.requestRebind();
    }
    @Override
    public void setCount(@androidx.annotation.Nullable Integer Count) {
        this.mCount = Count;
        synchronized(this) {
            // Bit 0x2 is set only here, and it feeds just the root's top margin.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setItem(@androidx.annotation.Nullable RankItemBean Item) {
        this.mItem = Item;
        synchronized(this) {
            // The item bit lies inside both 0xd and 0xc, so an item change rewrites nearly every
            // view in the row.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // This binding registers no observable fields (its local field count is 0), so there is no
        // change callback to handle and false is returned.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Bits are copied and cleared under the lock, so a setter that runs during this pass sets
        // fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Fields are read once into locals so the whole pass works from one snapshot even if a
        // setter replaces them midway.
        CourseCategoryViewModel category = mCategory;
        java.lang.Integer count = mCount;
        RankItemBean item = mItem;
        RankItemBean.CourseInfo itemCourseInfoTopic = null;
        int coverImageSize = 0;
        int lecturerTopToBottomId = 0;
        int lecturerVisibility = 0;
        boolean itemTypeInt2 = false;
        String courseCategoryViewModelGetUpdateText = null;
        String durationText = null;
        String courseCategoryViewModelGetCoverUrl = null;
        int updateVisibility = 0;
        long courseInfoPlayCount = 0L;
        int itemType = 0;
        String courseInfoTitle = null;
        String courseInfoSubTitleTopic = null;
        int lecturerBackVisibility = 0;
        String courseCategoryViewModelGetLecturerText = null;
        int updateAnchorId = 0;

        // Runs when the category, the item or a full rebind is pending. With a null category, the
        // cover URL and lecturer text stay null and the item counts as non-audio.
        if ((dirtyFlags & 0xdL) != 0) {
            boolean courseCategoryViewModelIsAudioItemItem = false;

                if (category != null) {
                    // read category.getCoverUrl(item)
                    courseCategoryViewModelGetCoverUrl = category.getCoverUrl(item);
                    // read category.isAudioItem(item)
                    courseCategoryViewModelIsAudioItemItem = category.isAudioItem(item);
                    // read category.getLecturerText(item)
                    courseCategoryViewModelGetLecturerText = category.getLecturerText(item);
                }
            if((dirtyFlags & 0xdL) != 0) {
                // The higher bits set here and in the later blocks only record which branch was
                // taken; of them, only 0x1000 is read again.
                if(courseCategoryViewModelIsAudioItemItem) {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x400L;
                }
            }


                // The course info is read whenever this block runs, because the update text, the
                // 0xc block and the biz-type step all use it. Just above, isAudioItem chose the
                // layout: an audio item gets a d_72 cover and a lecturer top constraint of -1,
                // while any other item, or a null category, gets d_96 and is anchored below
                // tv_subtitle.
                if (item != null) {
                    // read item.getItem()
                    itemCourseInfoTopic = item.getItem();
                }


                // read category.isAudioItem(item) ? @dimen/d_72 : @dimen/d_96
                coverImageSize = (int) (courseCategoryViewModelIsAudioItemItem
                                ? ivCover.getResources().getDimension(R.dimen.d_72)
                                : ivCover.getResources().getDimension(R.dimen.d_96));
                // read category.isAudioItem(item) ? -1 : @id/tv_subtitle
                lecturerTopToBottomId = courseCategoryViewModelIsAudioItemItem ? -1 : R.id.tv_subtitle;
                // getUpdateText receives the course info, which is null when the item is null; its
                // result is later shown in the view held as tvPlayCount.
                if (category != null) {
                    // read category.getUpdateText(itemCourseInfo)
                    courseCategoryViewModelGetUpdateText = category.getUpdateText(itemCourseInfoTopic);
                }
            // Only item changes or a full rebind reach this block, so a category-only change
            // leaves title, subtitle, duration and lecturer visibility unchanged.
            if ((dirtyFlags & 0xcL) != 0) {
                int courseInfoDuration = 0;

                // With no course info, title and subtitle stay null and playCount and duration
                // stay 0, so the duration text is built from 0 seconds.
                if (itemCourseInfoTopic != null) {
                    // read itemCourseInfo.title
                    courseInfoTitle = itemCourseInfoTopic.getTitle();
                    // read itemCourseInfo.playCount
                    courseInfoPlayCount = itemCourseInfoTopic.getPlayCount();
                    // read itemCourseInfo.duration
                    courseInfoDuration = itemCourseInfoTopic.getDuration();
                    // read itemCourseInfo.subTitle
                    courseInfoSubTitleTopic = itemCourseInfoTopic.getSubTitle();
                }
                // The duration is treated as a count of seconds, and the formatted value later
                // gets a fixed label prefix.
                String formattedDuration = TextFormatUtils.formatDuration(courseInfoDuration, TimeUnit.SECONDS);
                // read TextUtils.isEmpty(itemCourseInfo.subTitle)
                boolean itemCourseInfoGetSubTitleTopicIsEmpty = TextUtils.isEmpty(courseInfoSubTitleTopic);
                if((dirtyFlags & 0xcL) != 0) {
                    if(itemCourseInfoGetSubTitleTopicIsEmpty) {
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x200L;
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x10000L;
                    }
                }

                durationText = "时长 " + formattedDuration;
                lecturerBackVisibility = itemCourseInfoGetSubTitleTopicIsEmpty ? View.VISIBLE : View.INVISIBLE;
                lecturerVisibility = itemCourseInfoGetSubTitleTopicIsEmpty ? View.INVISIBLE : View.VISIBLE;
                // read TextUtils.isEmpty(itemCourseInfo.subTitle) ? @id/tv_lecturer_back : @id/tv_lecturer
                updateAnchorId = itemCourseInfoGetSubTitleTopicIsEmpty ? R.id.tv_lecturer_back : R.id.tv_lecturer;
            }
            // For example, an item of type 2 hides the update text (GONE) and forces the duration
            // visible. A null item reads as type 0 and keeps the update text VISIBLE.
            if ((dirtyFlags & 0xcL) != 0) {

                if (item != null) {
                    // read item.type
                    itemType = item.getType();
                }
                itemTypeInt2 = itemType == 2;
                if((dirtyFlags & 0xcL) != 0) {
                    if(itemTypeInt2) {
                            dirtyFlags |= 0x2000L;
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                            dirtyFlags |= 0x4000L;
                    }
                }

                updateVisibility = itemTypeInt2 ? View.GONE : View.VISIBLE;
            }
        }
        int marginTop16dp0dp = 0;
        // safeUnbox turns a null count into 0, so a null or zero count gives the root a top margin
        // of d_0 and any other count gives d_16.
        if ((dirtyFlags & 0xaL) != 0) {

                // read ViewDataBinding.safeUnbox(count) == 0
                boolean countIsZero = ViewDataBinding.safeUnbox(count) == 0;
            if((dirtyFlags & 0xaL) != 0) {
                if(countIsZero) {
                        dirtyFlags |= 0x200000L;
                }
                else {
                        dirtyFlags |= 0x100000L;
                }
            }

                // read ViewDataBinding.safeUnbox(count) == 0 ? @dimen/d_0 : @dimen/d_16
                marginTop16dp0dp = (int) (countIsZero
                    ? mRoot.getResources().getDimension(R.dimen.d_0)
                    : mRoot.getResources().getDimension(R.dimen.d_16));
        }
        int durationVisibilityByBizType = 0;
        // Bit 0x1000 is set only on item or full passes where the type is not 2, so the biz type
        // is read only when the duration's visibility depends on it. For example, type 3 with
        // bizType 1 gives GONE, and bizType 0 gives INVISIBLE.
        if ((dirtyFlags & 0x1000L) != 0) {
                int courseInfoBizType = 0;

                if (itemCourseInfoTopic != null) {
                    // read itemCourseInfo.bizType
                    courseInfoBizType = itemCourseInfoTopic.getBizType();
                }
                boolean bizTypeInt1 = courseInfoBizType == 1;
            if((dirtyFlags & 0x1000L) != 0) {
                if(bizTypeInt1) {
                        dirtyFlags |= 0x80000L;
                }
                else {
                        dirtyFlags |= 0x40000L;
                }
            }

                durationVisibilityByBizType = bizTypeInt1 ? View.GONE : View.INVISIBLE;
        }
        // the duration is always shown for type 2 items, otherwise its visibility depends on the biz type
        int durationVisibility = ((dirtyFlags & 0xcL) != 0)
                ? (itemTypeInt2 ? View.VISIBLE : durationVisibilityByBizType)
                : 0;
        // Category or item changes rewrite the cover's height and image, passing a null drawable,
        // the ic_default_book_list drawable and the cpb_stroke_width dimension. They also rewrite
        // the lecturer constraint and both lecturer texts; both lecturer views get the same text
        // and differ only in visibility.
        if ((dirtyFlags & 0xdL) != 0) {

            BindingAdapters.setViewHeight(this.ivCover, coverImageSize);
            BindingAdapters.loadImageRadius(this.ivCover, courseCategoryViewModelGetCoverUrl, (Drawable) null,
                    getDrawableFromResource(ivCover, R.drawable.ic_default_book_list),
                    ivCover.getResources().getDimension(R.dimen.cpb_stroke_width));
            BindingAdapters.setTopToBottom(this.tvLecturer, lecturerTopToBottomId);
            TextViewBindingAdapter.setText(this.tvLecturer, courseCategoryViewModelGetLecturerText);
            TextViewBindingAdapter.setText(this.tvLecturerBack, courseCategoryViewModelGetLecturerText);
            // The category's update text goes into the view held as tvPlayCount, while the play
            // count itself is written to mTvRank further down.
            TextViewBindingAdapter.setText(this.tvPlayCount, courseCategoryViewModelGetUpdateText);
        }
        if ((dirtyFlags & 0xaL) != 0) {

                BindingAdapters.setMarginTop(this.mRoot, marginTop16dp0dp);
        }
        // Only a full rebind sets bit 0x8, so the click listener is attached once per
        // invalidateAll rather than on each data change.
        if ((dirtyFlags & 0x8L) != 0) {

            this.mRoot.setOnClickListener(mCallback);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            // setPlayCountText receives the item type along with the count; with a null item both
            // are 0.
            BindingAdapters.setPlayCountText(this.mTvRank, courseInfoPlayCount, itemType);
            TextViewBindingAdapter.setText(this.tvDuration, durationText);
            this.tvDuration.setVisibility(durationVisibility);
            this.tvLecturer.setVisibility(lecturerVisibility);
            this.tvLecturerBack.setVisibility(lecturerBackVisibility);
            TextViewBindingAdapter.setText(this.tvSubtitle, courseInfoSubTitleTopic);
            TextViewBindingAdapter.setText(this.tvTitle, courseInfoTitle);
            // The update view's top and bottom are tied to the lecturer view chosen earlier, so it
            // stays vertically aligned with whichever of the two is visible.
            BindingAdapters.setBottomToBottom(this.tvPlayCount, updateAnchorId);
            BindingAdapters.setTopToTop(this.tvPlayCount, updateAnchorId);
            this.tvPlayCount.setVisibility(updateVisibility);
        }
    }
    @Override
    public final void onViewClicked(int callbackId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // item
        com.ximalaya.kidknowledge.pages.rank.bean.RankItemBean item = mItem;
        // category
        com.ximalaya.kidknowledge.pages.course.category.CourseCategoryViewModel category = mCategory;
        // category != null
        boolean categoryJavaLangObjectNull = false;



        categoryJavaLangObjectNull = (category) != (null);
        if (categoryJavaLangObjectNull) {




            category.onCourseClick(callbackArg_0, item);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): category
        flag 1 (0x2L): count
        flag 2 (0x4L): item
        flag 3 (0x8L): null
    flag mapping end*/
}
