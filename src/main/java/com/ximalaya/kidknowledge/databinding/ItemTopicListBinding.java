/*
 * Declares the typed view handle for the item_topic_list layout. It exposes two plain views, a
 * cover image and a title text as public fields. It also holds a TopicListViewModel kept as the
 * handler and a TopicItemBean kept as the item. The static inflate and bind overloads all resolve
 * R.layout.item_topic_list through ViewDataBinding and cast the result to this type. The overloads
 * without a component use DataBindingUtil.getDefaultComponent().
 */
package com.ximalaya.kidknowledge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.pages.topic.TopicListViewModel;
import com.ximalaya.kidknowledge.pages.topic.bean.TopicItemBean;

public abstract class ItemTopicListBinding extends ViewDataBinding {

    @NonNull
    public final View mLeftView;
    @NonNull
    public final View mRightView;
    @NonNull
    public final ImageView mCoverImage;
    @NonNull
    public final TextView mTitleText;
    /**
     * Used for click handling; setHandler in the subclass is the route that also marks the binding
     * dirty.
     */
    @Bindable
    protected TopicListViewModel mHandler;
    @Bindable
    protected TopicItemBean mItem;

    protected ItemTopicListBinding(Object bindingComponent, View root, int localFieldCount,
        View leftView,View rightView,ImageView coverImage,TextView titleText) {
        super(bindingComponent, root, localFieldCount);
        this.mLeftView = leftView;
        this.mRightView = rightView;
        this.mCoverImage = coverImage;
        this.mTitleText = titleText;
    }
    public abstract void setHandler(@Nullable TopicListViewModel Handler);
    @Nullable
    public TopicListViewModel getHandler() {
        return mHandler;
    }

    /**
     * Implementations mark the item dirty and request a rebind, which refreshes the cover and
     * texts from the new bean; null clears them.
     */
    public abstract void setItem(@Nullable TopicItemBean item);
    @Nullable
    public TopicItemBean getItem() {
        return mItem;
    }

    //常用方法 start
    @NonNull
    public static ItemTopicListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // When attachToRoot is true and root is non-null, the inflated view is also added to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ItemTopicListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ItemTopicListBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_topic_list, root, attachToRoot, component);
    }
    @NonNull
    public static ItemTopicListBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as passing a null root with attachToRoot false, so the caller attaches the returned
        // root view.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ItemTopicListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (ItemTopicListBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_topic_list, null, false, component);
    }
    /**
     * The view must be the root of an inflated item_topic_list layout, because the result is cast
     * to this type.
     */
    public static ItemTopicListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemTopicListBinding bind(@NonNull View view, @Nullable Object component) {
        return (ItemTopicListBinding)bind(component, view, R.layout.item_topic_list);
    }
    //常用方法 end
}
