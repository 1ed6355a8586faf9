/*
 * Builds one SpannableStringBuilder in steps. Each append records the range [start, end) of the
 * text it added. Each style setter after it lays a span over just that range, so styles go on the
 * last piece only. A builder made with with(TextView) takes its drawables from that view's context
 * and sets its text on that view in create(); otherwise it uses the application context.
 */
package com.ximalaya.kidknowledge.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LineHeightSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ximalaya.ting.android.xmutil.app.AppHelper;

/**
 * Builds a styled text piece by piece: each append starts a piece, and the setters that follow
 * style the last piece. {@link #with(TextView)} also puts the result on the view at create().
 */
public class SpanUtils {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private TextView textView;
    /**
     * Start and end of the most recent piece; the style setters read them, and every append moves
     * them.
     */
    private int start;
    private int end;

    public SpanUtils() {
    }

    public static SpanUtils with(TextView textView) {
        SpanUtils spanUtils = new SpanUtils();
        spanUtils.textView = textView;
        return spanUtils;
    }

    public SpanUtils append(CharSequence text) {
        start = builder.length();
        // For a null text, start equals end, so later style setters do nothing for this piece.
        if (text != null) {
            builder.append(text);
        }
        end = builder.length();
        return this;
    }

    public SpanUtils appendLine(CharSequence text) {
        append(text);
        // The newline goes in after end is fixed, so styles set next cover the text but not the
        // line break.
        builder.append('\n');
        return this;
    }

    public SpanUtils appendSpace(int sizePx) {
        start = builder.length();
        builder.append(' ');
        end = builder.length();
        // The single space is drawn as an empty gap of sizePx width by SpaceSpan.
        builder.setSpan(new SpaceSpan(sizePx), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /** align: 0 bottom, 1 baseline, 2 center, 3 top, as the callers pass it. */
    public SpanUtils appendImage(int drawableRes, int align) {
        Drawable drawable = ContextCompat.getDrawable(context(), drawableRes);
        start = builder.length();
        builder.append(' ');
        end = builder.length();
        if (drawable != null) {
            // ImageSpan draws using the drawable's bounds, so they are set to its intrinsic size
            // first; without a drawable the space stays as plain text.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // Only align 1 maps to baseline; 0, 2, 3 and any other value fall back to bottom
            // alignment.
            builder.setSpan(new ImageSpan(drawable, align == 1 ? ImageSpan.ALIGN_BASELINE : ImageSpan.ALIGN_BOTTOM),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public SpanUtils setBold() {
        return span(new StyleSpan(Typeface.BOLD));
    }

    public SpanUtils setFontSize(int size, boolean isSp) {
        return span(new AbsoluteSizeSpan(size, isSp));
    }

    public SpanUtils setForegroundColor(int color) {
        return span(new ForegroundColorSpan(color));
    }

    public SpanUtils setBottomMargin(int marginPx) {
        return span(new BottomMarginSpan(marginPx));
    }

    public SpannableStringBuilder create() {
        if (textView != null) {
            textView.setText(builder);
        }
        return builder;
    }

    private SpanUtils span(Object span) {
        // An empty range means there is nothing to style, so no span is added.
        if (end > start) {
            builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    private Context context() {
        if (textView != null) {
            return textView.getContext();
        }
        return AppHelper.getApplication();
    }

    private static class SpaceSpan extends android.text.style.ReplacementSpan {
        private final int width;

        SpaceSpan(int width) {
            this.width = width;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            return width;
        }

        @Override
        public void draw(android.graphics.Canvas canvas, CharSequence text, int start, int end, float x, int top,
                         int y, int bottom, Paint paint) {
        }
    }

    private static class BottomMarginSpan implements LineHeightSpan {
        private final int margin;

        BottomMarginSpan(int margin) {
            this.margin = margin;
        }

        /**
         * Adds the margin below a line only when that line reaches the span's end, so a piece that
         * wraps over several lines gets the gap once, under its last line.
         */
        @Override
        public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight,
                                 Paint.FontMetricsInt fm) {
            if (end >= ((Spanned) text).getSpanEnd(this)) {
                fm.descent += margin;
                fm.bottom += margin;
            }
        }
    }
}
