/*
 * Provides the loader activity's toolbar as a ToolBarWrap built around screenToolbar()'s Toolbar.
 * Also provides a static helper that forwards its inflate arguments to LayoutInflater.inflate.
 */
package com.ximalaya.kidknowledge.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.ximalaya.kidknowledge.widgets.ToolBarWrap;

import org.aspectj.lang.JoinPoint;

/**
 * The loader screen whose toolbar is a plain ToolBarWrap.
 */
public abstract class BaseLoaderActivity2 extends BaseLoaderActivity<ToolBarWrap> {

    @Override
    protected ToolBarWrap getCustomToolBar() {
        // The wrapper is built only while mToolBar is still null, so later calls return the cached
        // one without calling screenToolbar() or ownBar() again.
        if (mToolBar == null) {
            Toolbar toolbar = screenToolbar();
            mToolBar = new ToolBarWrap(toolbar, this, ownBar(toolbar));
        }
        return mToolBar;
    }

    /**
     * Takes the activity and a join point next to the usual inflate arguments, but inflates with
     * the inflater alone.
     */
    static final View inflate_aroundBody0(BaseLoaderActivity2 activity, LayoutInflater inflater, int resource,
            ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }
}
