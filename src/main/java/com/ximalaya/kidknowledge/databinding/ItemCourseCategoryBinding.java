/*
 * Gives typed access to the item_course_category layout. The constructor keeps the indicator view,
 * the title text and the count text. The bindable fields hold the category bean, the
 * CourseCategoryViewModel used as listener and the row position. The setters are abstract so the
 * concrete binding can record dirty state and schedule a rebind, while the getters only return the
 * stored values. The static inflate and bind factories create a binding or attach one for this
 * layout, and those without a component argument pass DataBindingUtil's default component on.
 */
package com.ximalaya.kidknowledge.databinding;

import com.ximalaya.kidknowledge.R;

public abstract class ItemCourseCategoryBinding extends androidx.databinding.ViewDataBinding {
    @androidx.annotation.NonNull
    public final android.view.View indicatorView;
    @androidx.annotation.NonNull
    public final android.widget.TextView titleView;
    @androidx.annotation.NonNull
    public final android.widget.TextView countView;
    @androidx.databinding.Bindable
    protected com.ximalaya.kidknowledge.pages.course.category.bean.CategoryBean mCategory;
    /**
     * Kept so that a row click can call selectCategory on the view model; it is null until
     * setListener runs.
     */
    @androidx.databinding.Bindable
    protected com.ximalaya.kidknowledge.pages.course.category.CourseCategoryViewModel mListener;
    /**
     * A boxed Integer, so it can be null until setPosition runs; the concrete binding hands it to
     * the listener on each click.
     */
    @androidx.databinding.Bindable
    protected java.lang.Integer mPosition;
    /**
     * _localFieldCount sizes the table of observed fields, and the concrete binding passes 1
     * because only the category is observed; each view argument is stored in the final field of
     * the same name.
     */
    protected ItemCourseCategoryBinding(java.lang.Object _bindingComponent, android.view.View _root, int _localFieldCount
        , android.view.View indicatorView, android.widget.TextView titleView, android.widget.TextView countView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.indicatorView = indicatorView;
        this.titleView = titleView;
        this.countView = countView;
    }
    public abstract void setCategory(@androidx.annotation.Nullable com.ximalaya.kidknowledge.pages.course.category.bean.CategoryBean Category);
    @androidx.annotation.Nullable
    public com.ximalaya.kidknowledge.pages.course.category.bean.CategoryBean getCategory() {
        return mCategory;
    }
    public abstract void setListener(@androidx.annotation.Nullable com.ximalaya.kidknowledge.pages.course.category.CourseCategoryViewModel Listener);
    @androidx.annotation.Nullable
    public com.ximalaya.kidknowledge.pages.course.category.CourseCategoryViewModel getListener() {
        return mListener;
    }
    public abstract void setPosition(@androidx.annotation.Nullable java.lang.Integer Position);
    @androidx.annotation.Nullable
    public java.lang.Integer getPosition() {
        return mPosition;
    }
    /**
     * root supplies layout params, and attachToRoot decides whether the new view is also added to
     * root.
     */
    @androidx.annotation.NonNull
    public static ItemCourseCategoryBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @androidx.annotation.NonNull
    @Deprecated
    public static ItemCourseCategoryBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable java.lang.Object component) {
        // The cast holds because inflateInternal returns the binding generated for
        // R.layout.item_course_category.
        return (ItemCourseCategoryBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.item_course_category, root, attachToRoot, component);
    }
    @androidx.annotation.NonNull
    public static ItemCourseCategoryBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @androidx.annotation.NonNull
    @Deprecated
    public static ItemCourseCategoryBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable java.lang.Object component) {
        // Inflates with no parent, so the view comes back detached and without parent layout
        // params.
        return (ItemCourseCategoryBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, R.layout.item_course_category, null, false, component);
    }
    /**
     * Binds to an existing view, and the cast in the component overload relies on that view having
     * been inflated from item_course_category.
     */
    public static ItemCourseCategoryBinding bind(@androidx.annotation.NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemCourseCategoryBinding bind(@androidx.annotation.NonNull android.view.View view, @androidx.annotation.Nullable java.lang.Object component) {
        return (ItemCourseCategoryBinding)bind(component, view, R.layout.item_course_category);
    }
}
