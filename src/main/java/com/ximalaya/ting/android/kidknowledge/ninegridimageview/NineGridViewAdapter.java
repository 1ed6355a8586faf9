/*
 * Base for feeding a grid of images: subclasses must supply onDisplayImage for each item of type
 * T, and may override view creation and the click hooks, which do nothing by default.
 */
package com.ximalaya.ting.android.kidknowledge.ninegridimageview;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

public abstract class NineGridViewAdapter<T> {

    protected abstract void onDisplayImage(Context context, ImageView imageView, T t);

    protected ImageView generateImageView(Context context) {
        GridImageView imageView = new GridImageView(context);
        // Center crop fills the whole cell and trims what overflows, keeping the image's aspect
        // ratio.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    protected void onItemImageClick(Context context, ImageView imageView, int index, List<T> list) {
    }

    protected boolean onItemImageLongClick(Context context, ImageView imageView, int index, List<T> list) {
        return false;
    }
}
