package com.ximalaya.kidknowledge.app;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.widgets.ToolBarBaseWrap;
import com.ximalaya.kidknowledge.widgets.ToolBarWrap;

/**
 * A loader screen made of a toolbar (R.id.toolbar_top) over one fragment (R.id.main_content), the
 * one createFragment gives; the fragment is added once, not again when the activity is recreated.
 */
public abstract class BaseFragmentLoaderActivity<T extends ToolBarBaseWrap> extends BaseLoaderActivity<T> {

    /**
     * The fragment shown under the toolbar; screens that swap it keep the current one here.
     */
    protected Fragment fragment;

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        toolbar.setId(R.id.toolbar_top);
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.main_content);
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        if (savedInstanceState == null) {
            fragment = createFragment();
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().add(R.id.main_content, fragment).commit();
            }
        }
    }

    @Override
    public int getContentFrameLayout() {
        return R.id.main_content;
    }

    /**
     * A plain ToolBarWrap over the top toolbar, unless the screen builds its own.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected T getCustomToolBar() {
        if (mToolBar == null) {
            mToolBar = (T) new ToolBarWrap((Toolbar) findViewById(R.id.toolbar_top), this);
        }
        return mToolBar;
    }
}
