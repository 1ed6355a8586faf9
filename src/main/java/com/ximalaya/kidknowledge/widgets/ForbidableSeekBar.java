/*
 * SeekBar whose dragging can be switched off. While seeking is disabled it still takes every
 * touch, so the thumb does not move and the touch does not reach views behind it.
 */
package com.ximalaya.kidknowledge.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * 可以禁止划动的SeekBar
 *
 */
public class ForbidableSeekBar extends AppCompatSeekBar {
    /**
     * Defaults to false, so a new bar ignores drags until setCanSeek(true) is called.
     */
    private boolean canSeek;

    public ForbidableSeekBar(Context context) {
        super(context);
    }

    public ForbidableSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ForbidableSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getCanSeek() {
        return canSeek;
    }

    public void setCanSeek(boolean canSeek) {
        this.canSeek = canSeek;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The parent is always told not to intercept this gesture, even when seeking is off, so a
        // scrolling parent does not take the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        if (canSeek) {
            return super.onTouchEvent(event);
        } else {
            // Returning true consumes the event without moving the thumb.
            return true;
        }
    }
}
