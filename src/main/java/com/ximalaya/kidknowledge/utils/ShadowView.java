/*
 * Draws a translucent shadow over the view with highlighted areas at registered items, and reports
 * touch-downs on those items to their listeners. In MODE_GRADIENT each item becomes a circle
 * fading from white to the shadow color. In MODE_SHAPE each item's circle, rectangle, oval or
 * rounded rectangle is cut out of the shadow. onDraw paints the item shapes first and then blends
 * a full-size shadow bitmap over them.
 */
package com.ximalaya.kidknowledge.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ShadowView extends View {
    public static final int MODE_GRADIENT = 0;
    public static final int MODE_SHAPE = 1;

    private List<ShadowItem> items = new ArrayList<>();
    private Paint paint;

    /**
     * Defaults to 0, which is MODE_GRADIENT. Any other value leaves the item bitmaps blank, and
     * the shadow is blended with DST_ATOP.
     */
    private int mode;
    private int shadowColor = Color.parseColor("#80000000");

    public ShadowView(Context context) {
        super(context);
        init();
    }

    public ShadowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShadowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff000000);
        paint.setFilterBitmap(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void addItem(ShadowItem item) {
        items.add(item);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The offscreen layer, as wide as the screen and as tall as the view, makes the blend mode
        // below combine the shadow only with the item shapes drawn into it, not with what lies
        // behind the view.
        canvas.saveLayer(0, 0, DensityUtils.getScreenWidth(getContext()), getHeight(), null, Canvas.ALL_SAVE_FLAG);

        //1 绘制矩形或圆形
        for (ShadowItem item : items) {
            Bitmap bm = createItemBitmap(item);
            canvas.drawBitmap(bm, 0, 0, paint);
        }

        //2 绘制阴影
        PorterDuff.Mode mode = PorterDuff.Mode.DST_ATOP;
        // SRC_OUT keeps the shadow only where no item shape was drawn, which leaves holes.
        // DST_ATOP keeps the gradient circles and shows the shadow elsewhere in the layer.
        if (this.mode == MODE_GRADIENT) {
            mode = PorterDuff.Mode.DST_ATOP;
        } else if (this.mode == MODE_SHAPE) {
            mode = PorterDuff.Mode.SRC_OUT;
        }

        paint.setXfermode(new PorterDuffXfermode(mode));
        Bitmap bm2 = createOverlayBitmap();
        canvas.drawBitmap(bm2, 0, 0, paint);

        //还原混合模式
        paint.setXfermode(null);

        canvas.restore();
    }

    private Bitmap createItemBitmap(ShadowItem item) {
        int height = getHeight();
        Bitmap bm = Bitmap.createBitmap(DensityUtils.getScreenWidth(getContext()), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);

        if (this.mode == MODE_GRADIENT) {
            paint1.setColor(0xffff0000);
            // The radius is half the larger side, using integer division: an item 100 wide and 60
            // high gets r = 50, stays white out to 60% of r (30 px) and reaches the shadow color
            // at r.
            int r = Math.max(item.width / 2, item.height / 2);
            RadialGradient gradient = new RadialGradient(item.centerX, item.centerY, r, new int[]{0xFFFFFFFF, shadowColor}, new float[]{0.6f, 1}, Shader.TileMode.MIRROR);
            paint1.setShader(gradient);
            canvas.drawCircle(item.centerX, item.centerY, r, paint1);
        } else if (this.mode == MODE_SHAPE) {
            // Shapes use the paint's default opaque black; only their coverage matters, since
            // SRC_OUT cuts the shadow wherever they are drawn. A circle grows by offsetX only.
            if (item.shape == ShadowItem.SHAPE_CIRCLE) {
                int r = Math.max(item.width / 2, item.height / 2);
                canvas.drawCircle(item.centerX, item.centerY, r + item.offsetX, paint1);
            } else if (item.shape == ShadowItem.SHAPE_RECT) {
                // Width and height are split around the center and widened by the offsets: center
                // (200, 300), size 100 by 60 and offsets 10 and 5 give the rectangle from (140,
                // 265) to (260, 335).
                RectF rectF = new RectF(item.centerX - item.width / 2 - item.offsetX,
                        item.centerY - item.height / 2 - item.offsetY,
                        item.centerX + item.width / 2 + item.offsetX,
                        item.centerY + item.height / 2 + item.offsetY);
                canvas.drawRect(rectF, paint1);
            } else if (item.shape == ShadowItem.SHAPE_OVAL) {
                RectF rectF = new RectF(item.centerX - item.width / 2 - item.offsetX,
                        item.centerY - item.height / 2 - item.offsetY,
                        item.centerX + item.width / 2 + item.offsetX,
                        item.centerY + item.height / 2 + item.offsetY);
                canvas.drawOval(rectF, paint1);
            } else if (item.shape == ShadowItem.SHAPE_ROUND_RECT) {
                RectF rectF = new RectF(item.centerX - item.width / 2 - item.offsetX,
                        item.centerY - item.height / 2 - item.offsetY,
                        item.centerX + item.width / 2 + item.offsetX,
                        item.centerY + item.height / 2 + item.offsetY);
                canvas.drawRoundRect(rectF, item.cornerRadius, item.cornerRadius, paint1);
            }
        }

        return bm;
    }

    private Bitmap createOverlayBitmap() {
        int screenWidth = DensityUtils.getScreenWidth(getContext());
        int screenHeight = getHeight();
        Bitmap bm = Bitmap.createBitmap(DensityUtils.getScreenWidth(getContext()), screenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint1.setColor(shadowColor);
        Rect rect1 = new Rect(0, 0, screenWidth, screenHeight);
        canvas.drawRect(rect1, paint1);

        return bm;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 设置阴影颜色
     */
    @Override
    public void setBackgroundColor(int color) {
        // Does not call the superclass, so the view's own background is left unchanged. The color
        // is used by the overlay and as the gradient's outer stop on the next draw.
        this.shadowColor = color;
    }

    public class ShadowItem {
        public static final int SHAPE_RECT = 0b00000000;
        public static final int SHAPE_CIRCLE = 0b0000001;
        public static final int SHAPE_OVAL = 0b0000010;
        public static final int SHAPE_ROUND_RECT = 0b0000011;
        public float centerX;
        public float centerY;

        public int width;
        public int height;

        //阴影往外扩的尺寸(只显示外圈的阴影)
        public int offsetX;
        public int offsetY;

        public int cornerRadius;

        /**
         * Gets onTap when a touch-down falls inside the item and onMiss when it falls outside;
         * clickConsumed is what onTouchEvent returns for a hit.
         */
        public TouchListener listener;
        public boolean clickConsumed;
        public int shape;

        public ShadowItem(int shape, float centerX, float centerY, int width, int height) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.width = width;
            this.height = height;
            this.shape = shape;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Items are tested in order. A hit returns its clickConsumed value, and a miss calls
            // that item's onMiss and moves on to the next item.
            for (ShadowItem item : items) {
                // The hit test uses the item's width and height around its center, ignoring shape
                // and offsets, with strict bounds: an item centered at x 200 and 100 wide accepts
                // x above 150 and below 250.
                if (x > item.centerX - item.width / 2 && x < item.centerX + item.width / 2
                        && y > item.centerY - item.height / 2 && y < item.centerY + item.height / 2
                        ) {
                    if (item.listener != null) {
                        item.listener.onTap();
                    }
                    return item.clickConsumed;
                } else {
                    //点击未命中
                    if (item.listener != null) {
                        item.listener.onMiss();
                    }
                    continue;
                }
            }
        }

        // Non-down events and touch-downs that hit no item are claimed, so only a hit whose
        // clickConsumed is false returns false.
        return true;
    }

    public interface TouchListener {
        void onTap();

        void onMiss();
    }
}
