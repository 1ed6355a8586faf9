/*
 * Static adapters let layout XML set image loading, a font, height, constraint anchors, selection,
 * top margin and a play-count label on views. When an expression bound to one of these attributes
 * changes, the data binding library calls the matching method with the view and the new value.
 * Most of them edit the view's existing layout params in place and then reapply them, so the
 * change takes effect in the next layout. The play-count adapter also checks a flag from the
 * config service before showing anything.
 */
package com.ximalaya.kidknowledge.databinding;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.databinding.BindingAdapter;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.utils.AppUtils;
import com.ximalaya.kidknowledge.utils.ImageLoader;
import com.ximalaya.ting.android.config.service.ConfigService;

/**
 * 拓展 DataBinding 属性
 */
public class BindingAdapters {

    /**
     * With requireAll false, any subset of the four attributes may be set, and missing ones arrive
     * as null or 0f. The radius is rounded to an int, so 7.5f becomes 8.
     */
    @BindingAdapter(value = {"image", "placeholder", "error", "roundRadius"}, requireAll = false)
    public static void loadImageRadius(ImageView imageView, String path, Drawable placeholder, Drawable error, float imageCorner) {
        ImageLoader.loadImage(imageView, path, placeholder, error, Math.round(imageCorner));
    }

    /**
     * Takes the same image attributes with a boolean instead of a radius. An unset round arrives
     * as false.
     */
    @BindingAdapter(value = {"image", "placeholder", "error", "round"}, requireAll = false)
    public static void loadImageCircle(ImageView imageView, String path, Drawable placeholder, Drawable error, boolean round) {
        ImageLoader.loadImage(imageView, path, placeholder, error, round);
    }

    @BindingAdapter("textTypeFace")
    public static void setTextTypeface(TextView textView, String path) {
        // A missing asset or a null path throws. The exception is printed and the view keeps its
        // current typeface.
        try {
            Typeface typeface = Typeface.createFromAsset(textView.getContext().getAssets(), path);
            textView.setTypeface(typeface);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @BindingAdapter("viewHeight")
    public static void setViewHeight(View view, int height) {
        // The view must already have layout params, which it gets once placed in a parent.
        // Otherwise this throws. setLayoutParams makes the new height apply on the next layout.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    @BindingAdapter("topToBottom")
    public static void setTopToBottom(View view, @IdRes int id) {
        // Works only for a direct child of a ConstraintLayout. Any other params type makes the
        // cast throw.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        layoutParams.topToBottom = id;
        view.setLayoutParams(layoutParams);
    }

    @BindingAdapter("topToTop")
    public static void setTopToTop(View view, @IdRes int id) {
        // Needs ConstraintLayout params, for the same reason as topToBottom.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        layoutParams.topToTop = id;
        view.setLayoutParams(layoutParams);
    }

    @BindingAdapter("bottomToBottom")
    public static void setBottomToBottom(View view, @IdRes int id) {
        // Needs ConstraintLayout params, for the same reason as topToBottom.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        layoutParams.bottomToBottom = id;
        view.setLayoutParams(layoutParams);
    }

    @BindingAdapter("selected")
    public static void setSelected(View view, boolean isSelected) {
        view.setSelected(isSelected);
    }

    @BindingAdapter("marginTop")
    public static void setMarginTop(View view, int marginDimension) {
        // Needs a parent whose params carry margins. The new value replaces any top margin set in
        // XML.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.topMargin = marginDimension;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Both attributes must be set for this adapter to be used.
     */
    @BindingAdapter(value = {"playCountText", "itemType"})
    public static void setPlayCountText(TextView textView, long playCount, int itemType) {
        if (textView == null) {
            return;
        }

        // The label is shown only when the config service exists, its playCntDisplay flag is true
        // (false if absent), and itemType is 1 or 2. For example, itemType 3 hides the label
        // whatever the flag says.
        ConfigService configService = (ConfigService) MainApplication.getInstance().getService("config");
        if (configService != null && configService.getBoolean("playCntDisplay", false) && (itemType == 1 || itemType == 2)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(AppUtils.formatCount(playCount));
            // A shadow of radius 5 with zero offset draws an even halo around the text.
            textView.setShadowLayer(5f, 0f, 0f, ContextCompat.getColor(MainApplication.getInstance(),R.color.color_3D3D3D));
        } else {
            textView.setVisibility(View.GONE);
        }
    }

}
