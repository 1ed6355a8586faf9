package com.ximalaya.kidknowledge.app;

import android.view.View;

import com.ximalaya.kidknowledge.widgets.ToolBarBaseWrap;

/**
 * A fragment loader screen that shows the mini play bar while it is in front.
 */
public abstract class BaseFragmentLoaderWithPlaybarActivity<T extends ToolBarBaseWrap> extends BaseFragmentLoaderActivity<T> {

    @Override
    protected void onResume() {
        super.onResume();
        playBarLayout(View.VISIBLE);
    }
}
