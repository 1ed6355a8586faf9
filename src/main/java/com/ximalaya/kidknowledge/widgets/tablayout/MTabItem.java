/*
 * Reads the text, icon and layout resource declared for a tab from the view's XML attributes once,
 * in the constructor, and keeps them in final fields for the tab layout code in the same package.
 */
package com.ximalaya.kidknowledge.widgets.tablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.ximalaya.kidknowledge.R;

/**
 * Holds the text, icon and custom layout resource declared for a tab in XML.
 */
public class MTabItem extends View {
    final CharSequence text;
    final Drawable icon;
    final int layoutResId;

    public MTabItem(Context context) {
        this(context, null);
    }

    public MTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabItem);
        text = a.getText(R.styleable.TabItem_android_text);
        icon = loadDrawable(context, a, R.styleable.TabItem_android_icon);
        layoutResId = a.getResourceId(R.styleable.TabItem_android_layout, 0);
        // The TypedArray must be recycled only after every read above, since its values are no
        // longer valid afterwards.
        a.recycle();
    }

    // Loads a drawable attribute, resolving resource ids through AppCompat.
    public Drawable loadDrawable(Context context, TypedArray attrs, int res) {
        // An id-backed attribute goes through AppCompat, which can load vector drawables;
        // otherwise the TypedArray resolves it, giving null when the attribute is absent.
        if (attrs.hasValue(res)) {
            int resourceId = attrs.getResourceId(res, 0);
            if (resourceId != 0) {
                return AppCompatResources.getDrawable(context, resourceId);
            }
        }
        return attrs.getDrawable(res);
    }
}
