/*
 * Loads an image from a URI into an ImageView with Glide, with optional placeholder and error
 * drawables and either a circle crop or rounded corners. The two shorter overloads fill in the
 * missing argument and delegate to the full one.
 */
package com.ximalaya.kidknowledge.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

/**
 * 统一图片加载方式
 */
public class ImageLoader {

    public static void loadImage(ImageView view,
                                 String uri,
                                 Drawable placeholder,
                                 Drawable errorPlaceholder,
                                 int cornerRadius) {
        // Never crops to a circle; the corners are rounded only when cornerRadius is above 0.
        loadImage(view, uri, placeholder, errorPlaceholder, false, cornerRadius);
    }

    public static void loadImage(ImageView view,
                                 String uri,
                                 Drawable placeholder,
                                 Drawable errorPlaceholder,
                                 boolean circle) {
        // Passes a radius of 0, so when circle is false no shape transform is added.
        loadImage(view, uri, placeholder, errorPlaceholder, circle, 0);
    }

    public static void loadImage(ImageView view,
                                 String uri,
                                 Drawable placeholder,
                                 Drawable errorPlaceholder,
                                 boolean circle,
                                 int cornerRadius) {

        // A null view, a view without a context or a destroyed activity ends the call without
        // loading, so Glide.with is never handed a destroyed activity.
        if (view == null) {
            return;
        }
        Context context = view.getContext();

        if (context == null) {
            return;
        }

        if (context instanceof Activity) {
            //Activity已经被销毁
            if (((Activity) context).isDestroyed()) {
                return;
            }
        }

        com.bumptech.glide.RequestBuilder<Drawable> drawableTypeRequest = com.bumptech.glide.Glide
                .with(context)
                .load(uri);

        if (placeholder != null) {
            drawableTypeRequest = drawableTypeRequest
                    .apply(RequestOptions.placeholderOf(placeholder));
        }

        if (errorPlaceholder != null) {
            drawableTypeRequest = drawableTypeRequest
                    .apply(RequestOptions.errorOf(errorPlaceholder));
        }

        // A circle crop takes precedence: when circle is true, cornerRadius is ignored.
        if (circle) {
            drawableTypeRequest = drawableTypeRequest
                    .apply(RequestOptions.circleCropTransform());
        } else {

            if (cornerRadius > 0) {
                // A bitmap transform replaces the crop Glide would otherwise derive from the
                // view's scale type. For CENTER_CROP views, CenterCrop therefore runs first and
                // RoundedCorners then rounds the cropped image, so a radius of 8 rounds the
                // corners of the visible area.
                if (view.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
                    drawableTypeRequest = drawableTypeRequest
                            .apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                                    new com.bumptech.glide.load.resource.bitmap.RoundedCorners(cornerRadius))));
                } else {
                    drawableTypeRequest = drawableTypeRequest
                            .apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(cornerRadius))));
                }
            }
        }

        drawableTypeRequest
                .into(view);
    }
}
