/*
 * Spawns floating like bubbles inside this RelativeLayout. Each addFloatView call builds an
 * ImageView with a randomly picked background, padding and size, then hands it to a LikeAnimator
 * that adds it as a child, moves it along a curved path and removes it at the end. The animator
 * gets the icon's intrinsic size once at construction and this view's size on every measure and
 * size change, so each bubble starts centred at the bottom edge.
 */
package com.ximalaya.kidknowledge.widgets.like;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ximalaya.kidknowledge.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 爱心点赞view
 * 切图和气泡大小， 和默认图片大小一一对应
 */
public class KsgLikeView extends RelativeLayout {
    /**
     * Background drawables; a bubble's random index into this list also picks its padding in
     * addFloatView and its layout size from paramsList.
     */
    private List<Integer> drawableIds;
    private LikeAnimator animator;
    private RelativeLayout.LayoutParams centerParams;
    private final String TAG = KsgLikeView.class.getName();
    /**
     * Four bottom-centred layout sizes ordered 55, 60, 80, 100, so index 0 to 3 pairs the smallest
     * padding with the smallest bubble.
     */
    private List<LayoutParams> paramsList;


    /**
     * Reads the icon resource and the two durations from styleable attributes, defaulting to -1
     * when no icon is given, 1500 ms for the fade-in and 4500 ms for the float, and recycles the
     * array before init.
     */
    public KsgLikeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.KsgLikeView);
        int iconSrc = array.getResourceId(1, -1);
        int fadeDuration = array.getInteger(2, 1500);
        int floatDuration = array.getInteger(0, 4500);
        array.recycle();
        init(iconSrc, fadeDuration, floatDuration);
    }

    public KsgLikeView(Context context) {
        this(context, null);
    }

    public KsgLikeView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }


    private void init(int iconSrc, int fadeDuration, int floatDuration) {
        drawableIds = new ArrayList<>();
        drawableIds.add(R.drawable.backgroud_float);
        drawableIds.add(R.drawable.backgroud_float_blue);
        drawableIds.add(R.drawable.backgroud_orage);
        drawableIds.add(R.drawable.backgroud_green);
        // -1 is the missing-attribute default from the constructor, so the built-in favour icon is
        // used and an error is logged.
        if (iconSrc == -1) {
            iconSrc = R.drawable.default_favor;
            Log.e(TAG,"please pass in the default image resource !");
        }
        // Only the decoded bitmap's intrinsic width and height are used, to offset the path start
        // point in LikeAnimator.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),
                BitmapFactory.decodeResource(getResources(), iconSrc));
        int narrowWidth = bitmapDrawable.getIntrinsicWidth();
        int narrowHeight = bitmapDrawable.getIntrinsicHeight();
        centerParams = new RelativeLayout.LayoutParams(80,80);
        centerParams.addRule(CENTER_HORIZONTAL);
        centerParams.addRule(ALIGN_PARENT_BOTTOM);

        LayoutParams layoutParams1 = new LayoutParams(100,100);
        layoutParams1.addRule(CENTER_HORIZONTAL);
        layoutParams1.addRule(ALIGN_PARENT_BOTTOM);

        LayoutParams layoutParams2 = new LayoutParams(60,60);
        layoutParams2.addRule(CENTER_HORIZONTAL);
        layoutParams2.addRule(ALIGN_PARENT_BOTTOM);

        LayoutParams layoutParams3 = new LayoutParams(55,55);
        layoutParams3.addRule(CENTER_HORIZONTAL);
        layoutParams3.addRule(ALIGN_PARENT_BOTTOM);

        paramsList  = new ArrayList<>();
        paramsList.add(layoutParams3);
        paramsList.add(layoutParams2);
        paramsList.add(centerParams);
        paramsList.add(layoutParams1);

        animator = new LikeAnimator(fadeDuration, floatDuration);
        animator.setDrawableSize(narrowWidth, narrowHeight);
    }

    public void addDrawable(int drawableId) {
        drawableIds.add(drawableId);
    }

    /**
     * Added ids widen the random pick in addFloatView beyond the four defaults.
     */
    public void addDrawables(Integer[] drawables) {
        drawableIds.addAll(Arrays.asList(drawables));
    }

    public void addDrawableList(List<Integer> drawables) {
        drawableIds.addAll(drawables);
    }

    /**
     * Forwards getWidth and getHeight, the size from the last layout, so path points follow the
     * current view size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        animator.setViewSize(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        animator.setViewSize(getWidth(), getHeight());
    }

    public void addFloatView() {
        ImageView view = new ImageView(getContext());
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        // nextInt already returns 0 to size-1, so with the four defaults the index is 0 to 3.
        int index = Math.abs(animator.random.nextInt(drawableIds.size()));
        // Only indexes 0 to 3 get padding; a higher index from an added drawable keeps the
        // ImageView's default padding.
        switch (index) {
            case 0:
                view.setPadding(8,8,8,8);
                break;
            case 1:
                view.setPadding(13,13,13,13);
                break;

            case 2:
                view.setPadding(18,18,18,18);
                break;

            case 3:
                view.setPadding(20,20,20,20);
                break;
        }
        view.setImageResource(R.drawable.floatview);
        view.setBackground(getContext().getResources().getDrawable(drawableIds.get(index)));
        // The modulo keeps extra indexes in range: with six drawables, index 5 uses
        // paramsList.get(1), the 60 by 60 size.
        animator.animate(view, this, paramsList.get(index % paramsList.size()));
    }
}
