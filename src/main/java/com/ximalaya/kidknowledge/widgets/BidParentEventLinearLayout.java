package com.ximalaya.kidknowledge.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout that, while touched, forbids its parents from intercepting the touch, so a drag
 * on it (a seek bar inside, say) is not taken over by a scrolling or paging parent.
 */
public class BidParentEventLinearLayout extends LinearLayout {

    public BidParentEventLinearLayout(Context context) {
        super(context);
    }

    public BidParentEventLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BidParentEventLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
