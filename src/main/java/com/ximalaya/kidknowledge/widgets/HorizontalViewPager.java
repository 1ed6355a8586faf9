/*
 * ViewPager that, after normal dispatch, takes a gesture away from its ancestors once its own
 * intercept check would claim it.
 */
package com.ximalaya.kidknowledge.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class HorizontalViewPager extends ViewPager {
    public static final String TAG = "HorizontalViewPager";

    public HorizontalViewPager(Context context) {
        super(context);
    }

    public HorizontalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = super.dispatchTouchEvent(ev);
        // When the pager would intercept, ancestors are blocked from intercepting and the event is
        // also fed straight to onTouchEvent so that paging follows the finger. Otherwise ancestors
        // may intercept again.
        if (onInterceptTouchEvent(ev)) {
            requestDisallowInterceptTouchEvent(true);
            onTouchEvent(ev);
        } else {
            requestDisallowInterceptTouchEvent(false);
        }

        // The result of the normal dispatch is returned, whatever the second pass did.
        return ret;
    }
}
