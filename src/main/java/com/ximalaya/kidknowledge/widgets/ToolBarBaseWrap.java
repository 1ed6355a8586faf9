package com.ximalaya.kidknowledge.widgets;

import android.view.View;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Wraps an activity's Toolbar: makes it the support action bar (showActionBar) and sets its title.
 * Subclasses put their own view into the toolbar.
 */
public abstract class ToolBarBaseWrap {

    protected final Toolbar toolbar;
    protected final AppCompatActivity activity;

    public ToolBarBaseWrap(Toolbar toolbar, AppCompatActivity activity) {
        this.toolbar = toolbar;
        this.activity = activity;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Sets the toolbar as the support action bar, without the default title.
     */
    public void showActionBar() {
        if (toolbar == null) {
            return;
        }
        toolbar.setVisibility(View.VISIBLE);
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    public void hideActionBar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    public void setup() {
        showActionBar();
    }

    public abstract void setTitle(CharSequence title);

    public void setTitle(@StringRes int resId) {
        setTitle(activity.getString(resId));
    }

    public void setTitleResId(@StringRes int resId) {
        setTitle(resId);
    }
}
