/*
 * Binds one ranking row: it maps ten views and turns three inputs (presenter, position and item)
 * into cover, text, colour and visibility updates. Each setter ORs its own bit (presenter 0x1,
 * position 0x2, item 0x4) and requests a rebind; invalidateAll sets 0x8, which also installs the
 * root click listener. executeBindings snapshots the flags and adds derived bits for the branches
 * it takes. It then runs only the write groups whose masks match, so a position-only change
 * touches the rank text, icon and colour but not the cover. Root clicks go to onViewClicked, which
 * forwards them to the presenter.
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
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.click.ClickListener;
import com.ximalaya.kidknowledge.pages.rank.bean.RankItemBean;
import com.ximalaya.kidknowledge.pages.rank.page.RankItemViewModel;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils;

import java.util.concurrent.TimeUnit;

public class RankItemBinding extends ItemRankListCourseBinding implements ClickListener.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * -1 marks everything dirty until invalidateAll replaces it with 0x8. Bits 0x10 and above are
     * only ever added to the local copy inside executeBindings.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final ConstraintLayout rootLayout;
    @NonNull
    private final TextView rankView;
    /**
     * Built with this binding as the callback and the id 1.
     */
    @Nullable
    private final View.OnClickListener clickCallback;

    public RankItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {

        // Ten slots: slot 0 is the root ConstraintLayout and the rest are the row views cast
        // below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private RankItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 1 to 8 go to the base class's view fields in the order its constructor declares;
        // slot 9 is kept here as rankView.
        super(bindingComponent, root, 0
                , (ImageView) bindings[3]
                , (ImageView) bindings[1]
                , (TextView) bindings[8]
                , (TextView) bindings[6]
                , (TextView) bindings[2]
                , (TextView) bindings[5]
                , (TextView) bindings[4]
                , (TextView) bindings[7]
        );
        this.ivCover.setTag(null);
        this.ivPlayIcon.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.rankView = (TextView) bindings[9];
        this.rankView.setTag(null);
        this.tvDuration.setTag(null);
        this.tvPlayCount.setTag(null);
        this.tvTitle.setTag(null);
        this.tvSubtitle.setTag(null);
        this.tvLecturer.setTag(null);
        this.tvRankNumber.setTag(null);
        setRootTag(root);
        // Built before invalidateAll, so the first executeBindings has a listener to attach.
        clickCallback = new ClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 on its own drives every write group, because each mask tested in executeBindings
            // includes it.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // These ids match those passed to notifyPropertyChanged: 5 for presenter, 6 for position
        // and 4 for item. Any other id returns false, and a value of the wrong type fails the
        // cast.
        if (5 == variableId) {
            setPresenter((RankItemViewModel) variable);
        } else if (6 == variableId) {
            setPosition((Integer) variable);
        } else if (4 == variableId) {
            setItem((RankItemBean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setPresenter(@Nullable RankItemViewModel Presenter) {
        this.presenter = Presenter;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setPosition(@Nullable Integer Position) {
        this.position = Position;
        synchronized (this) {
            // Position feeds the rank text, the icon visibility, the drawable and the colour, but
            // not the cover group.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public void setItem(@Nullable RankItemBean Item) {
        this.item = Item;
        synchronized (this) {
            // Item feeds the cover, the texts and the type-based visibility; the rank drawable
            // does not depend on it.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return false;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Copy and clear happen under the lock, so setters called during this pass schedule a
            // fresh one.
            mDirtyFlags = 0;
        }
        RankItemViewModel presenter = this.presenter;
        Integer position = this.position;
        RankItemBean item = this.item;
        String rank;
        int rankIconVisibility;
        Drawable rankDrawable;
        int rankColor;

        // Mask 0xb means presenter, position or invalidate. The rank drawable and colour depend on
        // both presenter and position.
        if ((dirtyFlags & 0xbL) != 0) {
            long positionDirty = dirtyFlags & 0xaL;
            // Rank text is built only when position or invalidate is dirty, which is the same
            // condition under which it is written.
            rank = positionDirty != 0 ? "" + position : null;
            // safeUnbox maps a null position to 0, which falls inside the first three places.
            int rankPosition = ViewDataBinding.safeUnbox(position);
            if (positionDirty != 0) {
                // the rank icon is shown only for the first three places
                boolean beyondTopThree = rankPosition > 3;
                if (beyondTopThree) {
                    dirtyFlags |= 0x2000L;
                } else {
                    dirtyFlags |= 0x1000L;
                }
                // Example: position 2 gives VISIBLE and position 5 gives GONE.
                rankIconVisibility = beyondTopThree ? View.GONE : View.VISIBLE;
            } else {
                rankIconVisibility = 0;
            }
            if (presenter != null) {
                // A presenter-only change still recomputes these, reusing the current position.
                rankDrawable = presenter.getRankDrawable(rankPosition);
                rankColor = presenter.getRankColor(rankPosition);
            } else {
                rankDrawable = null;
                rankColor = 0;
            }
        } else {
            rankDrawable = null;
            rank = null;
            rankColor = 0;
            rankIconVisibility = 0;
        }

        RankItemBean.CourseInfo courseInfo;
        int coverHeight;
        int subtitleTarget;
        String updateText;
        String title;
        boolean isCourseType;
        long playCount;
        String coverUrl;
        String lecturerText;
        int rankNumberVisibility;
        String subTitle;
        String durationText;
        int type;
        // Mask 0xd means presenter, item or invalidate; the presenter derives the cover URL,
        // availability and lecturer text from the item.
        if ((dirtyFlags & 0xdL) != 0) {
            boolean unavailable;
            if (presenter != null) {
                coverUrl = presenter.getCoverUrl(item);
                unavailable = presenter.isUnavailable(item);
                lecturerText = presenter.getLecturerText(item);
            } else {
                coverUrl = null;
                lecturerText = null;
                unavailable = false;
            }
            if (unavailable) {
                dirtyFlags |= 0x20L;
                dirtyFlags |= 0x80L;
            } else {
                dirtyFlags |= 0x10L;
                dirtyFlags |= 0x40L;
            }
            if (item != null) {
                courseInfo = item.getItem();
            } else {
                courseInfo = null;
            }

            // Example: an unavailable item gets the d_72 height, otherwise d_96; getDimension
            // returns pixels, and the cast truncates them.
            coverHeight = (int) (unavailable ? ivCover.getResources().getDimension(R.dimen.d_72) : ivCover.getResources().getDimension(R.dimen.d_96));
            // Handed to setTopToBottom for tvPlayCount: -1 when the item is unavailable, otherwise
            // the id of tv_subtitle.
            subtitleTarget = unavailable ? -1 : R.id.tv_subtitle;
            // Also recomputed on presenter-only changes, because the presenter produces it from
            // courseInfo.
            updateText = presenter != null ? presenter.getUpdateText(courseInfo) : null;
            // These fields come from the item alone, so they are skipped on a presenter-only
            // change; they are written only under the same 0xc mask.
            if ((dirtyFlags & 0xcL) != 0) {
                int duration;
                if (courseInfo != null) {
                    title = courseInfo.getTitle();
                    playCount = courseInfo.getPlayCount();
                    duration = courseInfo.getDuration();
                    subTitle = courseInfo.getSubTitle();
                } else {
                    playCount = 0L;
                    title = null;
                    subTitle = null;
                    duration = 0;
                }
                // Duration is read as seconds and prefixed with a fixed label; a missing
                // courseInfo yields a formatted zero.
                durationText = "\u65f6\u957f " + TextFormatUtils.formatDuration(duration, TimeUnit.SECONDS);
            } else {
                durationText = null;
                title = null;
                subTitle = null;
                playCount = 0L;
            }

            if ((dirtyFlags & 0xcL) != 0) {
                if (item != null) {
                    type = item.getType();
                } else {
                    type = 0;
                }
                // Type 2 hides tvRankNumber. Any other type shows it and sets 0x100, so the
                // bizType check below runs.
                isCourseType = type == 2;
                if (isCourseType) {
                    dirtyFlags |= 0x200L;
                    dirtyFlags |= 0x800L;
                } else {
                    dirtyFlags |= 0x100L;
                    dirtyFlags |= 0x400L;
                }
                rankNumberVisibility = isCourseType ? View.GONE : View.VISIBLE;
            } else {
                type = 0;
                isCourseType = false;
                rankNumberVisibility = 0;
            }
        } else {
            updateText = null;
            durationText = null;
            coverUrl = null;
            courseInfo = null;
            lecturerText = null;
            title = null;
            subTitle = null;
            type = 0;
            coverHeight = 0;
            subtitleTarget = 0;
            isCourseType = false;
            rankNumberVisibility = 0;
            playCount = 0L;
        }

        int bizTypeVisibility;
        // Reached only when this pass found a type other than 2, because 0x100 is never stored in
        // mDirtyFlags.
        if ((dirtyFlags & 0x100L) != 0) {
            int bizType = courseInfo != null ? courseInfo.getBizType() : 0;
            boolean isBizTypeOne = bizType == 1;
            if (isBizTypeOne) {
                dirtyFlags |= 0x8000L;
            } else {
                dirtyFlags |= 0x4000L;
            }
            // INVISIBLE keeps the duration view's space in the layout, while GONE removes it.
            bizTypeVisibility = isBizTypeOne ? View.GONE : View.INVISIBLE;
        } else {
            bizTypeVisibility = 0;
        }

        long typeDirty = dirtyFlags & 0xcL;
        int durationVisibility;
        if (typeDirty != 0) {
            // Example: type 2 shows the duration; type 1 with bizType 1 makes it GONE; type 1 with
            // bizType 3 makes it INVISIBLE.
            durationVisibility = isCourseType ? View.VISIBLE : bizTypeVisibility;
        } else {
            durationVisibility = 0;
        }

        if ((dirtyFlags & 0xdL) != 0) {
            BindingAdapters.setViewHeight(ivCover, coverHeight);
            // Loads the cover with a corner size taken from a dimension resource, and passes a
            // default book drawable to the adapter.
            BindingAdapters.loadImageRadius(ivCover, coverUrl, (Drawable) null, getDrawableFromResource(ivCover, R.drawable.ic_default_book_list), ivCover.getResources().getDimension(R.dimen.cpb_stroke_width));
            BindingAdapters.setTopToBottom(tvPlayCount, subtitleTarget);
            TextViewBindingAdapter.setText(tvPlayCount, lecturerText);
            TextViewBindingAdapter.setText(tvRankNumber, updateText);
        }
        if ((dirtyFlags & 0xbL) != 0) {
            // Drawable and colour are refreshed whenever presenter or position changes.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.ivPlayIcon, rankDrawable);
            this.tvTitle.setTextColor(rankColor);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            this.ivPlayIcon.setVisibility(rankIconVisibility);
            TextViewBindingAdapter.setText(this.tvTitle, rank);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // Attached only on passes that follow invalidateAll, starting with the one the
            // constructor schedules, so ordinary data changes do not replace it.
            rootLayout.setOnClickListener(clickCallback);
        }
        if (typeDirty != 0) {
            // rankView shows the play count, which the adapter formats using the item type.
            BindingAdapters.setPlayCountText(this.rankView, playCount, type);
            TextViewBindingAdapter.setText(this.tvDuration, durationText);
            this.tvDuration.setVisibility(durationVisibility);
            TextViewBindingAdapter.setText(this.tvSubtitle, subTitle);
            TextViewBindingAdapter.setText(this.tvLecturer, title);
            this.tvRankNumber.setVisibility(rankNumberVisibility);
        }
    }

    @Override
    public final void onViewClicked(int position, View view) {
        // Fields are read at click time, so the current presenter and item are used. Without a
        // presenter the click is ignored; a null item is still forwarded.
        RankItemViewModel presenter = this.presenter;
        RankItemBean item = this.item;
        boolean presenterNotNull = (presenter != null);
        if (presenterNotNull) {
            presenter.onItemClick(view, item);
        }
    }
}
