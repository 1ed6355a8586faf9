/*
 * ImageView that clips its content to a rounded rectangle or circle and can draw a coloured border
 * inside its edge. onLayout derives the radius (half the shorter side for a circle) and builds the
 * shapes. On Lollipop and above it clips through the view outline, while older versions mask the
 * drawn image with clipShape in onDraw. The border is drawn by filling a layer with the stroke
 * colour from maskBitmap and cutting the inset maskShape out of it, leaving a band strokeWidth
 * wide. updateShape and updateStroke change the shared mode, radius and stroke fields, and shape
 * changes take effect on the next layout through the change flag.
 */
package com.ximalaya.kidknowledge.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

import com.ximalaya.kidknowledge.R;

import java.util.Arrays;

/**
 * 圆角,圆形,矩形，三种形状的带边框imageview
 */
@Deprecated
public class ShapedImageView extends AppCompatImageView {
    public static final int SHAPE_ROUND_RECT = 1;
    public static final int SHAPE_CIRCLE = 2;

    private Paint maskPaint;
    private Paint clipPaint;
    private Paint strokePaint;

    private Shape maskShape;
    private Shape clipShape;
    private Path clipPath;

    /**
     * 0 is neither SHAPE_ROUND_RECT nor SHAPE_CIRCLE; on Lollipop and above it still gets an
     * outline rounded by radius.
     */
    private int mode = 0;

    private float radius = 0f;

    private int strokeColor = 0x26000000;

    private float strokeWidth = 0f;

    /**
     * Set by updateShape so onLayout rebuilds the shapes even when the bounds did not change;
     * onLayout clears it.
     */
    private boolean change;



    /**
     * Full-size bitmap filled with the stroke colour, freed on detach and rebuilt on attach, on
     * layout and on a colour change.
     */
    private Bitmap maskBitmap;
    private OnPathChangedListener extension;

    private final PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

    public ShapedImageView(Context context) {
        super(context);
        init(null);
    }

    public ShapedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ShapedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ShapedImageView);
            // Attributes are read by raw index into R.styleable.ShapedImageView, so these indices
            // must match that array's order.
            mode = array.getInt(1, 0);
            radius = array.getDimension(0, 0f);
            strokeWidth = array.getDimension(3, 0f);
            strokeColor = array.getColor(2, strokeColor);
            array.recycle();
        }

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setFilterBitmap(true);
        maskPaint.setColor(0xFF000000);
        // DST_IN keeps the already drawn image only where this paint draws, so drawing clipShape
        // with it masks the image to the shape.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipPaint.setFilterBitmap(true);
        clipPaint.setColor(0xFF000000);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setFilterBitmap(true);
        strokePaint.setColor(0xFF000000);
        // DST_OUT erases the image wherever clipPath is drawn with this paint in onDraw.
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        clipPath = new Path();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Skips rebuilding when neither the bounds nor the shape changed.
        if (!changed && !change) {
            return;
        }
        change = false;

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();


        if (mode == SHAPE_CIRCLE) {
            // Example: 100x80 gives radius 40, so each short end becomes a full semicircle; only a
            // square view comes out as a circle.
            radius = Math.min(width, height) / 2f;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Captures this layout's width and height, so the outline holds only until the
                    // next layout replaces the provider.
                    Rect bounds = new Rect(0, 0, width, height);
                    outline.setRoundRect(bounds, radius);
                }
            });
            setClipToOutline(true);
            // A shape is built when none exists or when the radius is non-zero; with radius 0 an
            // existing shape is reused and only resized.
            if (maskShape == null || radius != 0f) {
                float[] radii = new float[8];
                Arrays.fill(radii, radius);
                maskShape = new RoundRectShape(radii, null, null);
            }
            // Inset by the stroke on both sides: 100x80 with stroke 4 gives 92x72, which onDraw
            // shifts by 4 so it spans 4..96 by 4..76.
            maskShape.resize(width - strokeWidth * 2, height - strokeWidth * 2);
            createMaskBitmap();
        } else {
            if (clipShape == null || radius != 0f) {
                float[] radii = new float[8];
                Arrays.fill(radii, radius);
                clipShape = new RoundRectShape(radii, null, null);
                maskShape = new RoundRectShape(radii, null, null);
            }
            // Before Lollipop, clipShape covers the whole view for masking in onDraw, while
            // maskShape keeps the border inset.
            clipShape.resize(width, height);
            maskShape.resize(width - strokeWidth * 2, height - strokeWidth * 2);
            createMaskBitmap();
        }

        if (extension != null) {
            extension.onPathChanged(clipPath, width, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // maskShape and maskBitmap are built in onLayout, so this border is drawn once laid out.
        if (strokeWidth > 0 && maskShape != null && maskBitmap != null) {
            int saveCount;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Draws into an offscreen layer so the DST_OUT cut-out below removes only border
                // colour, not the image already drawn underneath.
                saveCount = canvas.saveLayer(0, 0, getMeasuredWidth(),
                        getMeasuredHeight(), null);
            } else {
                saveCount = canvas.saveLayer(0, 0, getMeasuredWidth(),
                        getMeasuredHeight(), null, Canvas.ALL_SAVE_FLAG);
            }

            // 先绘制边框颜色层
            clipPaint.setXfermode(null);
            canvas.drawBitmap(maskBitmap, 0, 0, clipPaint);

            // 移动画布
            canvas.translate(strokeWidth, strokeWidth);

            // 再绘制需要镂空的部分
            clipPaint.setXfermode(clearMode);
            // With clearMode, drawing the inset shape removes the colour inside it; restoring the
            // layer then composites only the remaining border band onto the image.
            maskShape.draw(canvas, clipPaint);

            canvas.restoreToCount(saveCount);
        }

        if (extension != null) {
            // Erases the image along whatever the extension wrote into clipPath during onLayout.
            canvas.drawPath(clipPath, strokePaint);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if ((mode == SHAPE_ROUND_RECT || mode == SHAPE_CIRCLE)
                    && clipShape != null) {
                // Only before Lollipop, where no outline clip is set up; later versions rely on
                // setClipToOutline.
                clipShape.draw(canvas, maskPaint);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the bitmap freed in onDetachedFromWindow; if the view is not yet measured this
        // returns null and the next onLayout creates it.
        if (maskBitmap == null) {
            createMaskBitmap();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBitmap();
    }

    private Bitmap createMaskBitmap() {
        if (strokeWidth <= 0) {
            return null;
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (width == 0 || height == 0) {
            return null;
        }

        // The previous bitmap is recycled before a new one is allocated, so each rebuild holds at
        // most one.
        recycleBitmap();

        maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(strokeColor);
        canvas.drawRect(new RectF(0, 0, width, height), paint);

        return maskBitmap;
    }


    private void recycleBitmap() {
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
    }

    /**
     * 添加延展画笔
     */
    public void setExtension(OnPathChangedListener extension) {
        this.extension = extension;
        // The listener is called from onLayout, so a layout is requested to deliver the path to
        // it.
        requestLayout();
    }

    public void updateStroke(int color, float width) {
        // Only a view that already has a positive stroke can change it; with strokeWidth 0 or
        // less, calls return without effect.
        if (strokeWidth <= 0) {
            return;
        }

        if (strokeWidth != width) {
            strokeWidth = width;

            int measuredWidth = getMeasuredWidth();
            int measuredHeight = getMeasuredHeight();

            // 调整裁剪区域的大小
            if (maskShape != null) {
                // maskBitmap stays full-size, so only the inset shape needs resizing for a new
                // width.
                maskShape.resize(measuredWidth - strokeWidth * 2, measuredHeight - strokeWidth * 2);
            }
            postInvalidate();
        }

        if (strokeColor != color) {
            strokeColor = color;
            // The bitmap holds the colour, so it is rebuilt for the new one.
            createMaskBitmap();
            postInvalidate();
        }
    }

    public void setStrokeColor(int color) {
        updateStroke(color, strokeWidth);
    }

    public void setStrokeWidth(float strokeWidth) {
        updateStroke(strokeColor, strokeWidth);
    }

    public void updateShape(int mode, float radius) {
        // change records whether anything differs; clearing both shapes makes the next onLayout
        // build new ones for the new mode and radius.
        change = this.mode != mode || this.radius != radius;

        if (change) {
            this.mode = mode;
            this.radius = radius;
            clipShape = null;
            maskShape = null;
            requestLayout();
        }
    }

    public void setShapeMode(int shape) {
        updateShape(shape, radius);
    }

    public void setShapeRadius(float radius) {
        updateShape(mode, radius);
    }

    /**
     * Receives clipPath with the laid-out width and height after each rebuild in onLayout; what it
     * adds to the path is erased from the image in onDraw.
     */
    public interface OnPathChangedListener {
        void onPathChanged(Path clippedPath, int w, int h);
    }
}
