package com.ximalaya.kidknowledge.bean.common;

import androidx.annotation.ai;

public class FeedListItem {
    @ai
    public Object item;
    /**
     * item is an untyped Object, and type is its only hint.
     */
    public int type;
}
