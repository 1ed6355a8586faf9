/*
 * Holds a subscribe flag for a book list and derives the button text and background from it, using
 * the given activity to load drawables. After setSub, later calls to getMsg and getBackground
 * follow the new value.
 */
package com.ximalaya.kidknowledge.bean.studyList;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.ximalaya.kidknowledge.R;

public class Subscribe {

    private boolean mIsSub;
    private Activity mActivity;

    public Subscribe(boolean isSub, Activity activity) {
        mIsSub = isSub;
        mActivity = activity;
    }

    public boolean isSub() {
        return mIsSub;
    }

    public void setSub(boolean sub) {
        mIsSub = sub;
    }

    public String getMsg() {
        return mIsSub ? "已订阅" : "+ 一键订阅";
    }

    public Drawable getBackground() {
        return mIsSub
                ? ContextCompat.getDrawable(mActivity, R.drawable.drawable_radius_bfc0c1)
                : ContextCompat.getDrawable(mActivity, R.drawable.drawable_radius100_0084ff);
    }

    /**
     * Fixed prompt that does not depend on the subscribe flag.
     */
    public String getTitle() {
        return "喜欢这个书单？";
    }
}
