package com.ximalaya.ting.android.hybridview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * An icon drawn from two layers: the low layer shows at 0 percent, the high layer at 100, and the
 * two blend in between as the title bar fades.
 */
public class CrossFadeIcon extends FrameLayout {

    private final ImageView lowLayer;
    private final ImageView highLayer;

    public CrossFadeIcon(Context context) {
        this(context, null);
    }

    public CrossFadeIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        lowLayer = new ImageView(context);
        highLayer = new ImageView(context);
        addView(lowLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(highLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setCrossFadePercentage(0);
    }

    public void setLowLayerIconResId(int resId) {
        lowLayer.setImageResource(resId);
    }

    public void setHighLayerIconResId(int resId) {
        highLayer.setImageResource(resId);
    }

    public void setCrossFadePercentage(int percent) {
        float p = Math.max(0, Math.min(100, percent)) / 100f;
        highLayer.setAlpha(p);
        lowLayer.setAlpha(1f - p);
    }
}
