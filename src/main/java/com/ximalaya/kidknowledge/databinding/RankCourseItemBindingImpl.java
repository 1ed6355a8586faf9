/*
 * Binds a rank course item to a list row. Setters for presenter, position and item store the value
 * and mark a dirty bit, and executeBindings later reads those bits to decide which views to
 * refresh. Presenter calls made with the current item supply the cover URL, album and lesson
 * flags, lecturer label and progress text. The item itself supplies title, play count, duration,
 * subtitle, type and biz type, while position only picks the top margin. The row container gets a
 * ClickListener built with this binding as its callback, and onViewClicked forwards the item to
 * the presenter.
 */
package com.ximalaya.kidknowledge.databinding;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.click.ClickListener;
import com.ximalaya.kidknowledge.pages.course.list.CourseListViewModel;
import com.ximalaya.kidknowledge.pages.rank.bean.RankItemBean;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils;

import java.util.concurrent.TimeUnit;

/**
 * The seven base views and the mPresenter, mPosition and mItem fields are inherited from
 * ItemCourseListBinding; only the container, the image toggled by the lesson flag and the
 * play-count text are held here.
 */
public class RankCourseItemBindingImpl extends ItemCourseListBinding implements ClickListener.ClickCallback {

    @androidx.annotation.Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @androidx.annotation.Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @androidx.annotation.NonNull
    private final ImageView coverImage2;
    @androidx.annotation.NonNull
    private final TextView durationText;
    @androidx.annotation.NonNull
    private final ConstraintLayout layoutContainer;
    /**
     * Created once in the constructor with id 1 and this binding as its callback, and attached to
     * the container only on a full rebind.
     */
    @androidx.annotation.Nullable
    private final View.OnClickListener mCallback;

    public RankCourseItemBindingImpl(@androidx.annotation.Nullable DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // Ten binding slots are mapped. Indices 1 to 7 fill the base views in the constructor's
        // argument order, while 0, 8 and 9 become the container, the lesson-flag image and the
        // play-count text.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private RankCourseItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (TextView) bindings[7]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            , (TextView) bindings[6]
            );
        this.coverImage.setTag(null);
        this.layoutContainer = (ConstraintLayout) bindings[0];
        this.layoutContainer.setTag(null);
        this.coverImage2 = (ImageView) bindings[8];
        this.coverImage2.setTag(null);
        this.durationText = (TextView) bindings[9];
        this.durationText.setTag(null);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        this.priceView.setTag(null);
        this.countView.setTag(null);
        this.timeView.setTag(null);
        this.tagView.setTag(null);
        setRootTag(root);
        // Built before invalidateAll so that the first executeBindings, which runs with bit 0x8
        // set, has a listener to attach.
        mCallback = new ClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x8 instead of OR-ing it drops the variable bits, which is harmless
                // because every mask tested in executeBindings includes 0x8.
                mDirtyFlags = 0x8L;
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
        // Ids 5, 7 and 4 match the ids each setter passes to notifyPropertyChanged; a value of the
        // wrong type throws ClassCastException, and any other id returns false.
        if (5 == variableId) {
            setPresenter((CourseListViewModel) variable);
        }
        else if (7 == variableId) {
            setPosition((Integer) variable);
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
    public void setPresenter(@androidx.annotation.Nullable CourseListViewModel Presenter) {
        // The field is written outside the lock; only the dirty-bit update is synchronized, and
        // requestRebind leaves the view work to executeBindings.
        this.mPresenter = Presenter;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }
    @Override
    public void setPosition(@androidx.annotation.Nullable Integer Position) {
        this.mPosition = Position;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setItem(@androidx.annotation.Nullable RankItemBean Item) {
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear the flags under the lock, so a setter that runs during this pass sets
        // fresh bits that trigger another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CourseListViewModel presenter = this.mPresenter;
        Integer position = this.mPosition;
        RankItemBean item = this.mItem;
        // 0xd covers presenter, item and full rebind: every presenter call takes the item, so an
        // item change alone also re-runs them.
        long presenterOrItemDirty = dirtyFlags & 0xdL;
        // 0 equals View.VISIBLE; it becomes the title visibility for type 2 items.
        int visible = 0;
        int subtitleTopToBottom;
        RankItemBean.CourseInfo courseInfo;
        boolean typeTwo;
        int type;
        String tagText;
        int tagVisibility;
        int subtitleVisibility;
        int coverHeight;
        long playCount;
        String subTitle;
        int lessonIconVisibility;
        String coverUrl;
        Drawable tagDrawable;
        String timeText;
        String title;
        int priceVisibility;
        String durationLabel;
        int tagAnchorId;

        if (presenterOrItemDirty != 0) {
            boolean album;
            boolean lesson;
            if (presenter != null) {
                coverUrl = presenter.getCoverUrl(item);
                album = presenter.isAlbumItem(item);
                tagText = presenter.getLecturerLabel(item);
                timeText = presenter.getProgressText(item);
                lesson = presenter.isLesson(item);
            }
            else {
                coverUrl = null;
                tagText = null;
                timeText = null;
                lesson = false;
                album = false;
            }
            if (presenterOrItemDirty != 0) {
                if (album) {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x2000L;
                }
                else {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x1000L;
                }
            }
            if ((dirtyFlags & 0xdL) != 0) {
                if (lesson) {
                        dirtyFlags |= 0x20000L;
                }
                else {
                        dirtyFlags |= 0x10000L;
                }
            }
            // Albums pass -1 to setTopToBottom; other items anchor the subtitle view below
            // R.id.tv_subtitle.
            subtitleTopToBottom = album ? -1 : R.id.tv_subtitle;
            Resources resources;
            int coverHeightRes;
            if (album) {
                resources = coverImage.getResources();
                coverHeightRes = R.dimen.d_90;
            }
            else {
                resources = coverImage.getResources();
                coverHeightRes = R.dimen.d_120;
            }
            // getDimension returns pixels as a float and the cast truncates, so 90.75 would become
            // 90.
            coverHeight = (int) resources.getDimension(coverHeightRes);
            lessonIconVisibility = lesson ? View.VISIBLE : View.GONE;

            // 0xc means item or full rebind. A presenter-only change skips the item reads and
            // leaves the item views alone, because the final item block uses the same mask.
            long itemDirty = dirtyFlags & 0xcL;
            if (itemDirty != 0) {
                // A null item or null course info yields type 0, play count 0, duration 0 and null
                // texts. The row then gets a visible tag with the sound icon, an invisible title,
                // and the empty-subtitle arrangement.
                if (item != null) {
                    courseInfo = item.getItem();
                    type = item.getType();
                }
                else {
                    courseInfo = null;
                    type = 0;
                }
                int duration;
                if (courseInfo != null) {
                    title = courseInfo.getTitle();
                    playCount = courseInfo.getPlayCount();
                    duration = courseInfo.getDuration();
                    subTitle = courseInfo.getSubTitle();
                }
                else {
                    playCount = 0L;
                    title = null;
                    subTitle = null;
                    duration = 0;
                }
                typeTwo = type == 2;
                boolean typeThree = type == 3;
                if (itemDirty != 0) {
                    if (typeTwo) {
                            dirtyFlags |= 0x800L;
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                            dirtyFlags |= 0x4000L;
                    }
                }
                if ((dirtyFlags & 0xcL) != 0) {
                    if (typeThree) {
                            dirtyFlags |= 0x2000000L;
                    }
                    else {
                            dirtyFlags |= 0x1000000L;
                    }
                }
                // The duration is treated as seconds, and the formatted text is given a fixed
                // prefix below.
                String formattedDuration = TextFormatUtils.formatDuration(duration, TimeUnit.SECONDS);
                boolean subTitleEmpty = TextUtils.isEmpty(subTitle);
                // Type 2 hides the tag view and shows the title view. Type 3 switches the tag icon
                // to the learn-history drawable, and every other type uses the sound icon.
                tagVisibility = typeTwo ? View.GONE : View.VISIBLE;
                tagDrawable = typeThree ? getDrawableFromResource(tagView, R.drawable.icon_learn_history_size12) : getDrawableFromResource(tagView, R.drawable.icon_sound);
                if ((dirtyFlags & 0xcL) != 0) {
                    if (subTitleEmpty) {
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x40000L;
                    }
                }
                durationLabel = "\u65f6\u957f " + formattedDuration;
                // An empty or null subtitle shows priceView and makes subtitleView INVISIBLE so it
                // keeps its space, and the tag view is anchored to tv_lecturer_back instead of
                // tv_lecturer; a non-empty subtitle reverses all three.
                priceVisibility = subTitleEmpty ? View.VISIBLE : View.INVISIBLE;
                subtitleVisibility = subTitleEmpty ? View.INVISIBLE : View.VISIBLE;
                tagAnchorId = subTitleEmpty ? R.id.tv_lecturer_back : R.id.tv_lecturer;
            }
            else {
                durationLabel = null;
                courseInfo = null;
                subTitle = null;
                priceVisibility = 0;
                playCount = 0L;
                typeTwo = false;
                tagAnchorId = 0;
                subtitleVisibility = 0;
                type = 0;
                tagVisibility = 0;
                tagDrawable = null;
                title = null;
            }
        }
        else {
            // When only the position bit is set, none of these values reach a view, because every
            // view block except the margin one needs bits that are clear.
            durationLabel = null;
            timeText = null;
            coverUrl = null;
            tagText = null;
            courseInfo = null;
            tagDrawable = null;
            title = null;
            subTitle = null;
            priceVisibility = 0;
            lessonIconVisibility = 0;
            subtitleTopToBottom = 0;
            playCount = 0L;
            coverHeight = 0;
            typeTwo = false;
            tagAnchorId = 0;
            subtitleVisibility = 0;
            type = 0;
            tagVisibility = 0;
        }

        long positionDirty = dirtyFlags & 0xaL;
        int marginTop;
        if (positionDirty != 0) {
            // safeUnbox turns a null position into 0, so a row with no position also gets the
            // first-row margin d_17; every other position gets d_16.
            boolean firstPosition = ViewDataBinding.safeUnbox(position) == 0;
            if (positionDirty != 0) {
                if (firstPosition) {
                        dirtyFlags |= 0x800000L;
                }
                else {
                        dirtyFlags |= 0x400000L;
                }
            }
            float dimension;
            if (firstPosition) {
                dimension = layoutContainer.getResources().getDimension(R.dimen.d_17);
            }
            else {
                dimension = layoutContainer.getResources().getDimension(R.dimen.d_16);
            }
            marginTop = (int) dimension;
        }
        else {
            marginTop = 0;
        }

        // bit 0x400 is set above only when the item type is not 2
        long notTypeTwoDirty = dirtyFlags & 0x400L;
        int bizTypeVisibility;
        // A biz type of 1 removes the title view (GONE). Any other value, including the 0 used
        // when course info is null, hides it but keeps its space (INVISIBLE).
        if (notTypeTwoDirty != 0) {
            int bizType;
            if (courseInfo != null) {
                bizType = courseInfo.getBizType();
            }
            else {
                bizType = 0;
            }
            boolean bizTypeOne = bizType == 1;
            if (notTypeTwoDirty != 0) {
                if (bizTypeOne) {
                        dirtyFlags |= 0x200000L;
                }
                else {
                        dirtyFlags |= 0x100000L;
                }
            }
            bizTypeVisibility = bizTypeOne ? View.GONE : View.INVISIBLE;
        }
        else {
            bizTypeVisibility = 0;
        }
        long itemBindDirty = dirtyFlags & 0xcL;
        int titleVisibility;
        if (itemBindDirty != 0) {
            // Examples: type 2 gives VISIBLE whatever the biz type; type 3 with biz type 1 gives
            // GONE; type 0 with biz type 5 gives INVISIBLE.
            titleVisibility = !typeTwo ? bizTypeVisibility : visible;
        }
        else {
            titleVisibility = 0;
        }

        // Presenter-derived views refresh on a presenter, item or full rebind. subtitleView and
        // priceView both receive the progress text, and the item block's visibilities decide which
        // one shows.
        if ((dirtyFlags & 0xdL) != 0) {
            BindingAdapters.setViewHeight(this.coverImage, coverHeight);
            BindingAdapters.loadImageRadius(this.coverImage, coverUrl, (Drawable) null, getDrawableFromResource(this.coverImage, R.drawable.bg_rect4_e6e6e6), this.coverImage.getResources().getDimension(R.dimen.cpb_stroke_width));
            this.coverImage2.setVisibility(lessonIconVisibility);
            BindingAdapters.setTopToBottom(this.subtitleView, subtitleTopToBottom);
            TextViewBindingAdapter.setText(this.subtitleView, timeText);
            TextViewBindingAdapter.setText(this.priceView, timeText);
            TextViewBindingAdapter.setText(this.tagView, tagText);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            BindingAdapters.setMarginTop(this.layoutContainer, marginTop);
        }
        // mCallback never changes, so it is set only on full rebinds and later passes do not
        // reattach it.
        if ((dirtyFlags & 0x8L) != 0) {
            this.layoutContainer.setOnClickListener(mCallback);
        }
        // durationText gets the play count with the type, titleView the prefixed duration,
        // countView the subtitle and timeView the title.
        if (itemBindDirty != 0) {
            BindingAdapters.setPlayCountText(this.durationText, playCount, type);
            TextViewBindingAdapter.setText(this.titleView, durationLabel);
            this.titleView.setVisibility(titleVisibility);
            this.subtitleView.setVisibility(subtitleVisibility);
            this.priceView.setVisibility(priceVisibility);
            TextViewBindingAdapter.setText(this.countView, subTitle);
            TextViewBindingAdapter.setText(this.timeView, title);
            // Both edges of the tag view are tied to the same anchor id chosen by the subtitle
            // check.
            BindingAdapters.setBottomToBottom(this.tagView, tagAnchorId);
            BindingAdapters.setTopToTop(this.tagView, tagAnchorId);
            TextViewBindingAdapter.setDrawableStart(this.tagView, tagDrawable);
            this.tagView.setVisibility(tagVisibility);
        }
    }

    @Override
    public final void onViewClicked(int position,
        View userBehaviourOwner) {
        // The position argument is not used. The click does nothing when no presenter is set, and
        // a null item is still passed on.
        CourseListViewModel presenter = this.mPresenter;
        RankItemBean item = this.mItem;
        boolean presenterSet = presenter != null;
        if (presenterSet) {
            presenter.onItemClick(userBehaviourOwner, item);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // bit 0x1: presenter, 0x2: position, 0x4: item, 0x8: rebind everything
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
