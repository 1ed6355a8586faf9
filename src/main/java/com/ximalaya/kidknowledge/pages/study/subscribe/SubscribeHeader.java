/*
 * A LinearLayout subclass that adds no behaviour; each of its three constructors only forwards to
 * the matching LinearLayout constructor, for creation from code or XML.
 */
package com.ximalaya.kidknowledge.pages.study.subscribe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * 订阅头部
 */
public class SubscribeHeader extends LinearLayout {

    public SubscribeHeader(Context context) {
        super(context);
    }

    public SubscribeHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscribeHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
