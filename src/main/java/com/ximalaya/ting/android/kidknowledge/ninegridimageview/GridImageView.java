/*
 * A grid cell image that paints a translucent black layer over itself while pressed, and redraws
 * on every drawable-state change so the layer shows and clears with the press.
 */
package com.ximalaya.ting.android.kidknowledge.ninegridimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * One cell of the nine-grid: an image that darkens while it is pressed.
 */
public class GridImageView extends AppCompatImageView {
    private static final int PRESSED_MASK = Color.argb(0x44, 0, 0, 0);

    public GridImageView(Context context) {
        super(context);
    }

    public GridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isPressed()) {
            // Drawn after super.onDraw, so the mask lies on top of the image.
            canvas.drawColor(PRESSED_MASK);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A press changes only the state, not the image, so without this the mask would not appear
        // or clear.
        invalidate();
    }
}
