/*
 * Pairs an int type tag with an untyped item that may be null.
 */
package com.ximalaya.kidknowledge.bean.common;

import androidx.annotation.Nullable;

public class FeedListItem {
    @Nullable
    public Object item;
    public int type;
}
