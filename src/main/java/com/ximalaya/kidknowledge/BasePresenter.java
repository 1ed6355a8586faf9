/*
 * Base presenter holding its view through a WeakReference and its model strongly; the constructor
 * registers itself with each non-null side, and getView returns null once the view is collected.
 */
package com.ximalaya.kidknowledge;

import java.lang.ref.WeakReference;

public abstract class BasePresenter<V extends BaseView, M extends Model> implements Presenter {

    private WeakReference<V> viewRef;

    private M model;

    public BasePresenter(V view, M model) {
        viewRef = new WeakReference<>(view);
        this.model = model;
        if (view != null) {
            view.setPresenter(this);
        }
        if (model != null) {
            model.attachPresenter(this);
        }
    }

    public V getView() {
        return viewRef != null ? viewRef.get() : null;
    }

    public M getModel() {
        return model;
    }
}
