/*
 * Binds one topic list row: the topic bean supplies the cover URL, title and subtitle, while the
 * handler is consulted only when the row is clicked. Setters and invalidateAll set dirty bits and
 * request a rebind. executeBindings consumes those bits under lock and, when the item changed or a
 * full refresh is pending, loads the rounded cover and sets both texts. Clicks on the root layout
 * go through onViewClicked to the handler's openTopic.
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
import com.ximalaya.kidknowledge.pages.topic.TopicListViewModel;
import com.ximalaya.kidknowledge.pages.topic.bean.TopicItemBean;

public class ItemTopicListBindingImpl extends ItemTopicListBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots 4 and 5 are filled by looking up these ids and become mLeftView and mRightView;
        // slots 0 to 3 come from the layout's bound views.
        sViewsWithIds.put(R.id.bg_cover, 4);
        sViewsWithIds.put(R.id.bg_second_cover, 5);
    }

    @NonNull
    private final ConstraintLayout mRootLayout;
    @NonNull
    private final TextView mSubTitleText;
    @Nullable
    private final android.view.View.OnClickListener mItemClickListener;
    /**
     * Bit 0x1 marks the handler, 0x2 the item and 0x4 a full refresh; invalidateAll in the
     * constructor sets 0x4 before the first pass.
     */
    private long mDirtyFlags = -1L;

    public ItemTopicListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ItemTopicListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order must match the superclass parameters: 4 and 5 are the views found by id, 1
        // the cover image and 2 the title text.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[5]
            , (ImageView) bindings[1]
            , (TextView) bindings[2]
            );
        this.mCoverImage.setTag(null);
        this.mRootLayout = (ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.mSubTitleText = (TextView) bindings[3];
        this.mSubTitleText.setTag(null);
        this.mTitleText.setTag(null);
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
        // Id 5 routes to setHandler and id 4 to setItem, each with an unchecked cast; any other id
        // returns false.
        if (5 == variableId) {
            setHandler((TopicListViewModel) variable);
        }
        else if (4 == variableId) {
            setItem((com.ximalaya.kidknowledge.pages.topic.bean.TopicItemBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setHandler(@Nullable TopicListViewModel Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setItem(@Nullable TopicItemBean item) {
        this.mItem = item;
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
        java.lang.String itemGetRectCover = null;
        com.ximalaya.kidknowledge.pages.topic.TopicListViewModel handler = mHandler;
        java.lang.String itemGetSubTitle = null;
        com.ximalaya.kidknowledge.pages.topic.bean.TopicItemBean item = mItem;
        java.lang.String itemGetTitle = null;

        // The mask 0x6 covers only item changes and full refreshes, so setting the handler alone
        // updates no view; the handler is read fresh on each click instead.
        if ((dirtyFlags & 0x6L) != 0) {

                // A null item leaves all three strings null, so the cover is loaded with a null
                // URL and both texts are set to null.
                if (item != null) {
                    // read item.getRectCover()
                    itemGetRectCover = item.getRectCover();
                    // read item.getSubTitle()
                    itemGetSubTitle = item.getSubTitle();
                    // read item.getTitle()
                    itemGetTitle = item.getTitle();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x6L) != 0) {
            // Both drawable arguments are null, and the radius comes from the common_circle_width
            // dimension, read from the cover view's resources on each pass.
            BindingAdapters.loadImageRadius(this.mCoverImage, itemGetRectCover, (Drawable)null, (Drawable)null, this.mCoverImage.getResources().getDimension(R.dimen.common_circle_width));
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mSubTitleText, itemGetSubTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mTitleText, itemGetTitle);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // Attached only on a full refresh, since the click path reads the handler and item
            // when it runs.
            this.mRootLayout.setOnClickListener(mItemClickListener);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void onViewClicked(int flag,android.view.View callbackArg_0) {
        // localize variables for thread safety
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        // handler
        com.ximalaya.kidknowledge.pages.topic.TopicListViewModel handler = mHandler;
        // item
        com.ximalaya.kidknowledge.pages.topic.bean.TopicItemBean item = mItem;

        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {
            // Does nothing until a handler is set; the item passed along may be null.
            handler.openTopic(callbackArg_0,item);
        }
    }
}
