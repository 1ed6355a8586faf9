/*
 * Single-method callback like the click one, but returning a boolean, given the view, its index
 * and the full item list.
 */
package com.ximalaya.ting.android.kidknowledge.ninegridimageview;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

public interface OnItemImageLongClickListener<T>{
        boolean onItemImageLongClick(Context context, ImageView imageView, int index, List<T> list);
    }
