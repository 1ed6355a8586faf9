/*
 * Image view that gives touch feedback. A press lays a translucent black rectangle or circle over
 * the image, or for the gray type tints the drawable, and release or cancel removes it. The effect
 * type and an optional square shape come from XML attributes read once in the constructor, and
 * onMeasure forces equal sides when square is set.
 */
package com.ximalaya.ting.android.kidknowledge.sharesdk.sharedialogimpl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ximalaya.ting.android.kidknowledge.sharesdk.R;

/**
 * 类名以View结尾
 * 1.0点击状态效果，添加遮罩
 * 2.遮罩可为圆形
 * 3.支持正方形显示
 */
public class TouchableImageView extends androidx.appcompat.widget.AppCompatImageView {
    public static final int TYPE_NONE = 0;   //点击效果叠加矩形遮罩
    public static final int TYPE_CIRCLE = 1; //圆形背景，点击效果叠加遮罩
    public static final int TYPE_GRAY = 2;   //图片置灰

    @ImageType
    private int imageType = TYPE_NONE; //效果
    private Paint overlayPaint;//初始化遮罩layer
    private boolean isSquare = false;

    public TouchableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute values other than 1 or 2 fall back to TYPE_NONE, so an image_type of 5 behaves
        // like 0. The typed array is recycled in finally, even if a read throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TouchableImageView);

        try {
            isSquare = typedArray.getBoolean(R.styleable.TouchableImageView_is_square, false);
            int i = typedArray.getInt(R.styleable.TouchableImageView_image_type, TYPE_NONE);
            if (i == 0) {
                imageType = TYPE_NONE;
            } else if (i == 1) {
                imageType = TYPE_CIRCLE;
            } else if (i == 2) {
                imageType = TYPE_GRAY;
            } else {
                imageType = TYPE_NONE;
            }
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onPress();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onRelease();
                break;
        }

        // The feedback is only a side effect: the parent's result for the event is returned
        // unchanged.
        return super.onTouchEvent(event);
    }

    private void onRelease() {
        if (imageType == TYPE_NONE || imageType == TYPE_CIRCLE) {
            overlayPaint = null;
            invalidate();
        } else if (imageType == TYPE_GRAY) {
            // The tint goes on the image drawable, or on the background when no image is set,
            // matching the choice onPress makes; with neither, nothing changes.
            Drawable drawable = getDrawable();
            if (drawable == null) {
                drawable = getBackground();
            }
            if (drawable != null) {
                drawable.clearColorFilter();
            }
        }
    }

    private void onPress() {
        if (imageType == TYPE_NONE || imageType == TYPE_CIRCLE) {
            // An alpha of 100 out of 255 makes the overlay a partly transparent black, and
            // invalidate makes onDraw paint it.
            overlayPaint = new Paint();
            overlayPaint.setColor(Color.BLACK);
            overlayPaint.setAlpha(100);
            invalidate();
        } else if (imageType == TYPE_GRAY) {
            Drawable drawable = getDrawable();
            if (drawable == null) {
                drawable = getBackground();
            }
            if (drawable != null) {
                drawable.setColorFilter(Color.parseColor("#CCCCCC"), PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (overlayPaint != null) {
            if (imageType == TYPE_CIRCLE) {
                // The radius uses integer division, so a 101-pixel-wide view gets a radius of 50
                // around a center at 50.5; the circle follows the width only.
                canvas.drawCircle(getWidth() * 1f / 2, getHeight() * 1f / 2, getWidth() / 2, overlayPaint);
            } else {
                canvas.drawRect(0, 0, getWidth(), getHeight(), overlayPaint);
            }
        }
    }

    @ImageType
    public int getImageType() {
        return imageType;
    }

    public void setImageType(@ImageType int imageType) {
        this.imageType = imageType;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isSquare) {
            //给定了宽度，高度，可以直接指定
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
            // Both specs become EXACTLY at the measured width. For example, a width spec of
            // EXACTLY 120 with a height spec of AT_MOST 300 is measured by the parent class as 120
            // by 120.
            int childWidthSize = getMeasuredWidth();
            //高度和宽度一样
            heightMeasureSpec = widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @interface ImageType {
    }
}
