/*
 * Gives typed access to the item_course_list layout. The constructor keeps seven views: a cover
 * image and six text views named for title, subtitle, price, count, time and tag. The bindable
 * fields hold a RankItemBean item, a CourseListViewModel presenter and the row position. Setters
 * are abstract for a concrete binding to implement, and the getters only return the stored fields.
 * The static inflate and bind factories create a binding or attach one for this layout, and the
 * overloads without a component pass DataBindingUtil's default component on.
 */
package com.ximalaya.kidknowledge.databinding;

import com.ximalaya.kidknowledge.R;

public abstract class ItemCourseListBinding extends androidx.databinding.ViewDataBinding {
    @androidx.annotation.NonNull
    public final android.widget.ImageView coverImage;
    @androidx.annotation.NonNull
    public final android.widget.TextView titleView;
    @androidx.annotation.NonNull
    public final android.widget.TextView subtitleView;
    @androidx.annotation.NonNull
    public final android.widget.TextView priceView;
    @androidx.annotation.NonNull
    public final android.widget.TextView countView;
    @androidx.annotation.NonNull
    public final android.widget.TextView timeView;
    @androidx.annotation.NonNull
    public final android.widget.TextView tagView;
    /**
     * Null until setItem runs on the concrete binding; getItem returns it unchanged.
     */
    @androidx.databinding.Bindable
    protected com.ximalaya.kidknowledge.pages.rank.bean.RankItemBean mItem;
    /**
     * Stored and returned as is; this class never calls it.
     */
    @androidx.databinding.Bindable
    protected com.ximalaya.kidknowledge.pages.course.list.CourseListViewModel mPresenter;
    /**
     * A boxed Integer, so null is a valid value before setPosition runs.
     */
    @androidx.databinding.Bindable
    protected java.lang.Integer mPosition;
    /**
     * Each view argument is stored in the final field of the same name, and _localFieldCount goes
     * to ViewDataBinding to size its table of observed fields.
     */
    protected ItemCourseListBinding(java.lang.Object _bindingComponent, android.view.View _root, int _localFieldCount
        , android.widget.ImageView coverImage, android.widget.TextView titleView, android.widget.TextView subtitleView
        , android.widget.TextView priceView, android.widget.TextView countView, android.widget.TextView timeView
        , android.widget.TextView tagView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.coverImage = coverImage;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.priceView = priceView;
        this.countView = countView;
        this.timeView = timeView;
        this.tagView = tagView;
    }
    /**
     * Abstract, so recording dirty state and rebinding are left to the concrete binding, as with
     * setItem and setPosition.
     */
    public abstract void setPresenter(@androidx.annotation.Nullable com.ximalaya.kidknowledge.pages.course.list.CourseListViewModel presenter);
    @androidx.annotation.Nullable
    public com.ximalaya.kidknowledge.pages.course.list.CourseListViewModel getPresenter() {
        return mPresenter;
    }
    public abstract void setItem(@androidx.annotation.Nullable com.ximalaya.kidknowledge.pages.rank.bean.RankItemBean item);
    @androidx.annotation.Nullable
    public com.ximalaya.kidknowledge.pages.rank.bean.RankItemBean getItem() {
        return mItem;
    }
    public abstract void setPosition(@androidx.annotation.Nullable java.lang.Integer position);
    @androidx.annotation.Nullable
    public java.lang.Integer getPosition() {
        return mPosition;
    }
    @androidx.annotation.NonNull
    public static ItemCourseListBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @androidx.annotation.NonNull
    @Deprecated
    public static ItemCourseListBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable java.lang.Object component) {
        // The cast holds because inflateInternal returns the binding generated for
        // R.layout.item_course_list.
        return (ItemCourseListBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.item_course_list, root, attachToRoot, component);
    }
    @androidx.annotation.NonNull
    public static ItemCourseListBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @androidx.annotation.NonNull
    @Deprecated
    public static ItemCourseListBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable java.lang.Object component) {
        // Inflates with no parent, so the view comes back detached and without parent layout
        // params.
        return (ItemCourseListBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.item_course_list, null, false, component);
    }
    public static ItemCourseListBinding bind(@androidx.annotation.NonNull android.view.View view) {
        // Attaches to a view that has already been inflated from this layout instead of inflating
        // a new one.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemCourseListBinding bind(@androidx.annotation.NonNull android.view.View view, @androidx.annotation.Nullable java.lang.Object component) {
        return (ItemCourseListBinding)bind(component, view, R.layout.item_course_list);
    }
}
