/*
 * Single-method callback that receives the context, the clicked ImageView, its index and the full
 * item list.
 */
package com.ximalaya.ting.android.kidknowledge.ninegridimageview;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

public interface OnItemImageClickListener<T>{
        void onItemImageClick(Context context, ImageView imageView, int index, List<T> list);
    }
