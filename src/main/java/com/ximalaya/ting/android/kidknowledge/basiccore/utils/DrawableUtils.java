/*
 * Builds and converts Android drawables and bitmaps: it loads resources, recolors them by scaling
 * each ARGB channel, rescales them, renders drawables into bitmaps, captures the window or a
 * ScrollView as bitmaps and re-encodes bitmaps as JPEG to reach a size. Recoloring runs from
 * getHexColorDrawable or getColorResDrawable, which split a color into 0–255 channels, into
 * colorScaleDrawable, which decodes the resource and redraws it through a color matrix. Other
 * helpers build HTML text with inline resource images, press/select state selectors and
 * resource-id lookups. The nested RoundedTextBuilder stores dp, sp and color-resource settings
 * through chained setters and converts and draws them only when build is called.
 */
package com.ximalaya.ting.android.kidknowledge.basiccore.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class DrawableUtils {

    /**
     * Each entry is a "#RRGGBB" string, one of the two formats getHexColorDrawable accepts.
     */
    public static String[] colorPalette = {"#479B6E", "#599CB4", "#C86865", "#DE9D33", "#598DCA"};

    /**
     * 根据资源id获取Drawable
     *
     * @param context
     * @param resId
     * @return
     */
    public static Drawable getResourceDrawable(Context context, int resId) {

        if (context == null) {
            return null;
        }

        Drawable drawable = null;

        try {

            // Any failure here, including a null result reaching setBounds, is caught and printed,
            // and the method returns null instead of throwing.
            drawable = ContextCompat.getDrawable(context, resId);

            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        } catch (Exception e) {

            e.printStackTrace();
        }

        return drawable;
    }

    /**
     * 通过bitmap颜色通道缩放来实现颜色转换
     *
     * @param context
     * @param resId
     * @param red
     * @param green
     * @param blue
     * @param alpha
     * @return
     */
    public static Drawable colorScaleDrawable(Context context, int resId, float red, float green, float blue, float alpha) {

        // Each channel value is divided by 256, so 0–255 maps to a multiplier from 0 to just under
        // 1. For example 255 gives 0.996 and 128 gives 0.5, so a pixel channel of 200 drawn with
        // red 128 becomes 100.
        float r = red / 128 / 2;
        float g = green / 128 / 2;
        float b = blue / 128 / 2;
        float a = alpha / 128 / 2;

        // Returns null when the resource cannot be decoded to a bitmap, for example when it is not
        // a bitmap image.
        Bitmap sourceBit = BitmapFactory.decodeResource(context.getResources(), resId);
        if (sourceBit == null)
            return null;
        // The output bitmap has the same size and config as the source, so the redraw below maps
        // pixel for pixel with an identity matrix.
        Bitmap dstBit = Bitmap.createBitmap(sourceBit.getWidth(), sourceBit.getHeight(), sourceBit.getConfig());
        Canvas canvas = new Canvas(dstBit);
        Paint paint = new Paint();

        // Diagonal matrix with zero offsets: each output channel is only its own input channel
        // times its scale, so hue mixing never occurs and alpha is scaled like the colors.
        float[] colorTransform = {
                r, 0, 0, 0, 0,
                0, g, 0, 0, 0,
                0, 0, b, 0, 0,
                0, 0, 0, a, 0};

        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(colorTransform);

        ColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(colorFilter);

        Matrix matrix = new Matrix();
        canvas.drawBitmap(sourceBit, matrix, paint);

        // The source is recycled only after it has been drawn into dstBit; recycling earlier would
        // leave nothing to draw.
        if (!sourceBit.isRecycled()) {
            sourceBit.recycle();
        }

        Drawable drawable = new BitmapDrawable(context.getResources(), dstBit);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    /**
     * 根据颜色十六进制值返回Drawable
     *
     * @param context
     * @param resId
     * @param hexColorString 表示颜色的字符
     * @return
     */
    public static Drawable getHexColorDrawable(Context context, int resId, String hexColorString) {

        // The string must be non-null and start with '#'; after the '#' it must have exactly 6
        // (RRGGBB) or 8 (AARRGGBB) hex digits, otherwise IllegalArgumentException is thrown.
        if (hexColorString.charAt(0) != '#') {
            throw new IllegalArgumentException("请按规范传入颜色值#ffffffff或者#ffffff");
        }

        hexColorString = hexColorString.substring(1);

        if(hexColorString.length() != 8 && hexColorString.length() != 6) {
            throw new IllegalArgumentException("请按规范传入颜色值#ffffffff或者#ffffff");
        }

        // 颜色值如果是6位，默认透明度为255
        int alpha = 255;

        // With 8 digits the first two are alpha and are stripped so the same 6-digit parsing
        // follows. For example "#80FF0000" gives alpha 128, red 255, green 0 and blue 0, which
        // colorScaleDrawable turns into scales 0.5, 0.996, 0 and 0.
        if(hexColorString.length() == 8) {

            alpha = Integer.parseInt(hexColorString.substring(0, 2), 16);

            hexColorString = hexColorString.substring(2);
        }
        return DrawableUtils.colorScaleDrawable(context, resId, Integer.parseInt(hexColorString.substring(0, 2), 16),
                Integer.parseInt(hexColorString.substring(2, 4), 16), Integer.parseInt(hexColorString.substring(4, 6), 16), alpha);
    }

    /**
     * @param context
     * @param resId
     * @param colorResId
     * @return
     */
    public static Drawable getColorResDrawable(Context context, int resId, int colorResId) {

        // The resolved ARGB int is split into its four 0–255 channels, so a color resource
        // recolors exactly as the matching hex string would.
        int color = context.getResources().getColor(colorResId);
        int alpha = Color.alpha(color);

        return DrawableUtils.colorScaleDrawable(context, resId, Color.red(color),
                Color.green(color), Color.blue(color), alpha);
    }

        /**
         *
         * @param context
         * @param resId
         * @param scaleH
         * @param scaleV
         * @return
         */
    public static Drawable getScaledResourceDrawable(Context context, int resId, float scaleH, float scaleV) {
        // The resource must decode to a bitmap, because the next method reads its width and height
        // directly.
        Bitmap iBimap = BitmapFactory.decodeResource(context.getResources(), resId);
        return getScaledBitmapDrawable(context, iBimap, scaleH, scaleV);
    }

    /**
     * 缩放资源文件，返回drawable
     *
     * @param context
     * @param iBimap
     * @param scaleH
     * @param scaleV
     * @return
     */
    public static Drawable getScaledBitmapDrawable(Context context, Bitmap iBimap, float scaleH, float scaleV) {

        Bitmap dstbmp = Bitmap.createBitmap(iBimap.getWidth(), iBimap.getHeight(), Bitmap.Config.ARGB_8888);
        int width = dstbmp.getWidth();
        int height = dstbmp.getHeight();

        Canvas canvas = new Canvas(dstbmp);
        // 计算缩放比,缩放图片.
        Matrix matrix = new Matrix();
        matrix.postScale(scaleH, scaleV);// 长和宽放大缩小的比例
        // Creating a bitmap through a scale matrix yields a new bitmap sized source times the
        // scales, with filtering on; for example 100×50 at (2, 0.5) becomes 200×25. Only this
        // scaled bitmap is wrapped in the returned drawable.
        Bitmap resizeBmp = Bitmap.createBitmap(iBimap, 0, 0, width, height, matrix, true);
        canvas.drawBitmap(resizeBmp, new Rect(0, 0, iBimap.getWidth(), iBimap.getHeight()), new Rect(0, 0, width, height), null);

        Drawable drawable = new BitmapDrawable(context.getResources(), resizeBmp);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    /**
     * Drawable --> Bitmap
     *
     * @param drawable
     * @return
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned as is, so changes to the result show up in
        // that drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap;
        // Drawables without an intrinsic size, such as plain color drawables, are rendered into a
        // 1×1 bitmap.
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // The drawable's bounds are changed to the bitmap size as a side effect before it is
        // drawn.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 设置View的背景drawable
     *
     * @param view
     * @param drawable
     */
    @SuppressLint("NewApi")
    public static void setViewBackground(View view, Drawable drawable) {
        // Below API 16 only the older setBackgroundDrawable exists; the lint warning about the
        // newer call is suppressed because of this check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    /**
     * 根据资源id获取ColorStateList
     *
     * @param context
     * @param id
     * @return
     */
    public static ColorStateList getColorStateList2(View context, int id) {
        ColorStateList color = null;
        // Returns null for a null view or an id of 0 or less; ids above 0 are looked up through
        // the view's resources.
        if (context != null && id > 0) {
            // From API 23 on, the overload that takes a theme is used with a null theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = context.getResources().getColorStateList(id, null);
            } else {
                color = context.getResources().getColorStateList(id);
            }
        }

        return color;
    }

    /**
     * 带图片TextView返回
     *
     * @param context 上下文对象
     * @param rTv     图片
     * @return
     */
    public static Spanned buildHtmlWithImages(final Context context, String showContent, int rDel, int rTv) {

        if (TextUtils.isEmpty(showContent) || context == null) {
            return null;
        }

        // Each <img> src must be a decimal resource id, because it is parsed as an int. This also
        // holds for any <img> tag already inside showContent, since a non-numeric src makes
        // parseInt throw.
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {

                int id = Integer.parseInt(source);
                Drawable d = ContextCompat.getDrawable(context, id);

                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }
        };

        StringBuffer sBuffer = new StringBuffer(showContent);
        // Positive ids append images after the text; when both are positive they are separated by
        // two spaces. Ids of 0 or less add nothing.
        if (rDel > 0 && rTv > 0) {
            sBuffer.append("<img src=\"" + rDel + "\">");
            sBuffer.append("  ");
            sBuffer.append("<img src=\"" + rTv + "\">");
        } else if (rDel > 0) {
            sBuffer.append("<img src=\"" + rDel + "\">");
        } else if (rTv > 0) {
            sBuffer.append("<img src=\"" + rTv + "\">");
        }

        return Html.fromHtml(sBuffer.toString(), imgGetter, null);
    }

    public static StateListDrawable createSelectorDrawableFromResources(Button button, Context ac, final int focusedid,
                                                                        final int pressedid) {

        // Passing -1 for either id means that state gets a null drawable.
        return buildStateSelector(button, ac,

                focusedid == -1 ? null : ac.getResources().getDrawable(focusedid), pressedid == -1 ? null : ac
                        .getResources().getDrawable(pressedid));
    }

    public static StateListDrawable buildStateSelector(Button button, Context ac, final Drawable focused, final Drawable pressed) {
        StateListDrawable selector = new StateListDrawable();

        // StateListDrawable uses the first entry whose states match, so selected and pressed must
        // come before enabled. The empty state set last matches any state and acts as the default.
        selector.addState(new int[]{android.R.attr.state_selected}, pressed);
        selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
        selector.addState(new int[]{android.R.attr.state_enabled}, focused);
        selector.addState(new int[]{}, focused);

        return selector;
    }

    /**
     * 截屏
     * @return
     */
    public static Bitmap captureScreen(Activity activity) {
        // The decor view covers the whole window, so the drawing cache holds the full window
        // content.
        View cv = activity.getWindow().getDecorView();
        cv.setDrawingCacheEnabled(true);
        cv.buildDrawingCache();
        Bitmap bmp = cv.getDrawingCache();
        Rect rect = new Rect();
        //获取屏幕整体的区域
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int rectTop = rect.top; // 状态栏的高度

        // The crop starts 50 dp below the top of the visible frame and runs to its bottom, using
        // rect.right as the width. Example: top 72, bottom 1920 and 50 dp = 150 px gives y = 222
        // and height 1698, ending at 1920.
        Bitmap newBitmap = Bitmap.createBitmap(bmp, 0, rectTop + DensityUtils.dip2px(activity, 50), rect.right, rect.bottom - rect.top - DensityUtils.dip2px(activity, 50));
        // The crop is taken before the drawing cache is released, because the cached bitmap is not
        // used after this call.
        cv.destroyDrawingCache();
        return newBitmap;
    }

    /**
     * scrollview 截屏
     * @param scrollView
     * @param x 开始x坐标
     * @param y 开始y坐标
     * @param width 宽
     * @param height 高
     * @return
     */
    public static Bitmap captureScrollView(ScrollView scrollView, int x, int y, int width, int height) {

        int i;
        Bitmap bitmap;
        int h = 0;
        i = 0;
        // The bitmap height is the sum of the children's heights, that is the full scrollable
        // content and not just the visible part.
        for (; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
        }

        // An extra 40 dp is added below the content, so the canvas is taller than the children.
        h = h + DensityUtils.dip2px(scrollView.getContext(), 40);
        bitmap = Bitmap
                .createBitmap(scrollView.getWidth(), h,
                        Bitmap.Config.ARGB_8888);
        // draw renders the entire ScrollView into the bitmap. The x, y, width and height crop must
        // lie inside scrollView.getWidth() × h, or createBitmap throws.
        scrollView.draw(new Canvas(bitmap));
        bitmap = Bitmap.createBitmap(bitmap,x,y,width,height);

        return bitmap;
    }

    /**
     * 压缩达到指定大小
     *
     * @param image 图片
     * @param kb    压缩大小
     * @return
     */
    public static Bitmap compressBitmapToSize(Bitmap image, int kb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;

        // The first encode is at quality 100; the size check compares whole kilobytes rounded
        // down, so 150.9 KB counts as 150.
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);

        // Each pass re-encodes at the current quality and then lowers it by 10, so qualities go
        // 100, 90, down to 10. The loop stops once the output is within kb or options reaches 0,
        // so the result can still be larger than kb.
        while (baos.toByteArray().length / 1024 > kb && options > 0) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }

        // The result is decoded from the last JPEG bytes, so it is a new bitmap without an alpha
        // channel.
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }
    /**
     * 获取资源Id
     *
     * @param context 上下文对象
     * @param name    资源名称
     * @param type    资源类型
     * @return
     */
    public static int getResourceId(Context context, String name, String type) {

        // A null context returns -1; a name that is not found returns 0 from getIdentifier, so
        // callers must handle both values.
        if (context == null) {
            return -1;
        }

        String packageName = context.getPackageName();
        return context.getResources().getIdentifier(name, type, packageName);
    }


    /**
     *
     * @param ac
     * @param type 如drawable或则layout
     * @param name 如icon
     * @return
     */
    public static int getResourceIdentifier(Context ac, String name, String type) {

        if (ac == null) {
            return -1;

        }
        String packageName = ac.getPackageName();

        // Same lookup as getResourceId: it searches only the app's own package and returns -1 for
        // a null context.
        return ac.getResources().getIdentifier(name, type, packageName);
    }

    /**
     * Android绘制圆角文字背景Drawable
     */
    public static class RoundedTextBuilder {

        /**
         * Horizontal padding in dp added to the measured text width when the width is widened to
         * fit the text.
         */
        private static final int defaultPadding = 5;

        private Context context;

        private int width; // 宽度
        private int height; // 高度

        private int textSize; // 文字大小
        @ColorRes
        private int textColor; // 文字颜色

        private String text; // 文字内容

        private int cornerRadius; // 圆角半径

        @ColorRes
        private int fillColor; // 填充颜色
        @ColorRes
        private int strokeColor; // 边框颜色

        private int strokeWidth; // 边框宽度

        private Paint paint;

        private int padding;

        public RoundedTextBuilder(Context context) {

            this.width = 0;
            this.height = 0;

            this.textSize = 0;
            this.textColor = Color.WHITE;

            this.text = "";

            this.cornerRadius = 0;

            this.fillColor = 0;
            this.strokeColor = 0;

            this.strokeWidth = 0;

            this.paint = new Paint();

            this.context = context;

            this.padding = 0;

            // Padding is converted to pixels once here, while all other sizes stay in dp or sp
            // until build.
            this.padding = DensityUtils.dip2px(context, defaultPadding);
        }

        /**
         * 设置宽度和高度
         * @param width
         * @param height
         * @return
         */
        public RoundedTextBuilder setSize(int width, int height) {
            this.width = width;
            this.height = height;

            return this;
        }

        /**
         * 设置文字内容，文字大小，文字颜色
         * @param text
         * @param textSizeInSp
         * @param textColorResId
         * @return
         */
        public RoundedTextBuilder setText(String text, int textSizeInSp, @ColorRes int textColorResId) {

            this.text = text;
            this.textSize = textSizeInSp;
            this.textColor = textColorResId;

            return this;
        }

        /**
         * 设置填充颜色，如果不需要圆角可以设置cornerRadiusInDpOrZero为0即可
         * @param fillColorResId
         * @param cornerRadiusInDpOrZero
         * @return
         */
        public RoundedTextBuilder setFillAndRadius(@ColorRes int fillColorResId, int cornerRadiusInDpOrZero) {

            this.fillColor = fillColorResId;
            this.cornerRadius = cornerRadiusInDpOrZero;

            return this;
        }

        /**
         * 设置边框颜色和宽度
         * @param strokeColorResId
         * @param strokeWidthInDpOrZero
         * @return
         */
        public RoundedTextBuilder setStrokeAndWidth(@ColorRes int strokeColorResId, int strokeWidthInDpOrZero) {

            this.strokeColor = strokeColorResId;
            this.strokeWidth = strokeWidthInDpOrZero;

            return this;
        }

        /**
         * 绘制后返回Drawable
         * @return
         */
        public Drawable build() {

            // Width, height and corner radius are stored in dp and the text size in sp; they are
            // converted to pixels only here, so setters always take unconverted units.
            int width = DensityUtils.dip2px(context, this.width);
            int height = DensityUtils.dip2px(context, this.height);

            int textSize = DensityUtils.sp2px(context, this.textSize);
            int cornerRadius = DensityUtils.dip2px(context, this.cornerRadius);

            // 获取实际上文字宽度
            if(!TextUtils.isEmpty(text)) {

                paint.setAntiAlias(true);
                paint.setTextSize(textSize);
                int textWidth = (int)paint.measureText(text);

                paint.reset();

                // The width grows to textWidth plus padding when the text does not fit. For
                // example with a 60 px set width, a 70 px text and 15 px padding it becomes 85.
                // The height is never adjusted.
                width = (textWidth + padding) >= width ? (textWidth + padding) : width;
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); // 新建bitmap
            Canvas canvas = new Canvas(bitmap);

            RectF rectF = new RectF();
            rectF.set(0, 0, canvas.getWidth(), canvas.getHeight());

            // 如果设置了边框宽度，需要绘制边框
            if (this.strokeWidth != 0) {

                // The stroke is centered on the bitmap edge, so about half its width falls outside
                // the canvas and is clipped.
                int strokeWidth = DensityUtils.dip2px(context, this.strokeWidth);

                // 首先绘制fillColor
                paint.setAntiAlias(true);
                paint.setColor(ContextCompat.getColor(context, fillColor));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

                // The paint is reset between the fill and the stroke, so fill settings such as
                // anti-aliasing do not carry over.
                paint.reset();
                // 绘制stroke
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(ContextCompat.getColor(context, strokeColor));
                paint.setStrokeWidth(strokeWidth);
                paint.setStrokeCap(Paint.Cap.ROUND);

                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
            } else {

                // 如果只需要填充, 直接绘制
                paint.setAntiAlias(true);
                paint.setColor(ContextCompat.getColor(context, fillColor));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
            }

            if(!TextUtils.isEmpty(text)) {

                // 绘制文本
                paint.reset();
                paint.setColor(ContextCompat.getColor(context, textColor));
                paint.setAntiAlias(true);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(textSize);
                Paint.FontMetricsInt metricsInt = paint.getFontMetricsInt();
                // The baseline centers the text's top-to-bottom box vertically. For example with
                // height 60, top −28 and bottom 7 it is (60 − 7 + 28) / 2 = 40.
                int baseline = (canvas.getHeight() - metricsInt.bottom - metricsInt.top) / 2;

                // Center alignment makes the x coordinate the text's midpoint, so half the canvas
                // width centers it horizontally.
                canvas.drawText(text, canvas.getWidth() / 2, baseline, paint);
            }
            // Unlike the other helpers, the returned drawable has no bounds set.
            return new BitmapDrawable(context.getResources(), bitmap);
        }
    }
}
