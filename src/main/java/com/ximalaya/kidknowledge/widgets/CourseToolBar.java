/*
 * Toolbar for the loader screens: each constructor passes its arguments straight to ToolBarWrap,
 * and the listener interface only extends ToolBarWrap's and adds no methods.
 */
package com.ximalaya.kidknowledge.widgets;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The default toolbar of the loader screens: back button and title.
 */
public class CourseToolBar extends ToolBarWrap {

    public interface ToolBarViewClickListener extends ToolBarWrap.ToolBarViewClickListener {
    }

    public CourseToolBar(Toolbar toolbar, AppCompatActivity activity) {
        super(toolbar, activity);
    }

    public CourseToolBar(Toolbar toolbar, AppCompatActivity activity, View view) {
        super(toolbar, activity, view);
    }

    public CourseToolBar(Toolbar toolbar, AppCompatActivity activity, int layoutId) {
        super(toolbar, activity, layoutId);
    }
}
