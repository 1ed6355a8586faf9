/*
 * Text view that renders its text with the icon font bundled in assets, so that characters display
 * as icon glyphs. Every constructor applies the font.
 */
package com.ximalaya.kidknowledge.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class IconTextView extends AppCompatTextView{
    public IconTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public IconTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public IconTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }


    private void applyFont(Context context){
        // A new Typeface is loaded from assets for each instance.
        final Typeface typeface = Typeface.createFromAsset(context.getAssets(),"iconfont.ttf");
        this.setTypeface(typeface);
        // Font padding is turned off so that the glyph's bounds match the text box, which keeps
        // icons aligned.
        setIncludeFontPadding(false);
    }
}
