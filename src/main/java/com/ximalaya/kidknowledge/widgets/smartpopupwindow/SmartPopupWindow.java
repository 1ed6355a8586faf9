/*
 * Shows a PopupWindow placed around an anchor view by one vertical and one horizontal AnchorMode,
 * and can dim the hosting Activity's window while it is shown. A Builder writes size, dim amount,
 * animation and touch policy into fields, and build() calls apply() to push them into the
 * PopupWindow. showAtPosition measures the content, turns each mode into an offset from the
 * anchor's bottom-left corner, and shows the popup. A one-shot global layout listener then reads
 * the real laid-out size and, for anchored shows, moves the popup with update(). The show methods
 * write the anchor, modes and offsets into fields before showing so that the listener can read
 * them.
 */
package com.ximalaya.kidknowledge.widgets.smartpopupwindow;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.core.widget.PopupWindowCompat;

import com.ximalaya.ting.android.xmtrace.PluginAgent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * 可按锚定模式相对锚点视图定位的 PopupWindow
 */
public class SmartPopupWindow extends PopupWindow {
    /**
     * Requested size in pixels or WRAP_CONTENT, set by Builder.setSize and applied in apply(); the
     * layout listener later overwrites both with the laid-out size, and the touch interceptor uses
     * them as its bounds.
     */
    private int popupWidth = FrameLayout.LayoutParams.WRAP_CONTENT;
    private int popupHeight = FrameLayout.LayoutParams.WRAP_CONTENT;
    /**
     * Target alpha for the hosting Activity window while shown; a value of 1.0 or more makes
     * fadeIn and fadeOut return at once.
     */
    private float backgroundAlpha = 1.0f;
    private boolean outsideTouchable = true;
    private Context context;
    /**
     * -1 means apply() leaves the PopupWindow's default animation untouched.
     */
    private int animationStyle = -1;
    /**
     * True after showAtLocation, so the layout listener only records the size; false after
     * showAtPosition, so the listener also repositions.
     */
    private boolean showingAtLocation = true;
    /**
     * Anchor, offsets and modes saved by the show methods for the layout listener, which
     * recomputes the position once the real content size is known.
     */
    private View anchorView;

    /**
     * Defaults match AnchorMode.AFTER vertically and AnchorMode.BEFORE horizontally; every
     * showAtPosition call overwrites both.
     */
    private int verticalMode = 2;
    private int horizontalMode = 1;

    private int offsetX;
    private int offsetY;
    private View contentView;

    public SmartPopupWindow(Context context) {
        this(context, null);
    }

    public SmartPopupWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    /**
     * Content must be installed first, because configureTouch attaches its key listener through
     * getContentView().
     */
    public void apply() {
        setContentView(contentView);
        setHeight(popupHeight);
        setWidth(popupWidth);
        configureTouch(outsideTouchable);
        if (animationStyle != -1) {
            setAnimationStyle(animationStyle);
        }
    }

    /**
     * When outsideTouchable is false the popup keeps focus, has no background and swallows touches
     * outside it, so the back key is the way to close it; otherwise a transparent background plus
     * outside touchability lets a tap outside dismiss it.
     */
    private void configureTouch(boolean outsideTouchable) {
        if (!outsideTouchable) {
            setFocusable(true);
            setOutsideTouchable(false);
            setBackgroundDrawable(null);

            // The content view has to be focusable to receive the back key in the listener below.
            getContentView().setFocusable(true);
            getContentView().setFocusableInTouchMode(true);
            getContentView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });
            // Consumes a press outside the stored bounds (for example x = -5, or y equal to
            // popupHeight) and every ACTION_OUTSIDE event, so outside taps neither dismiss the
            // popup nor reach the window below.
            setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int x = (int) event.getX();
                    final int y = (int) event.getY();

                    if ((event.getAction() == MotionEvent.ACTION_DOWN) && ((x < 0) || (x >= popupWidth) || (y < 0) || (y >= popupHeight))) {
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        return true;
                    }
                    return false;
                }
            });
        } else {
            setFocusable(true);
            setOutsideTouchable(true);
            // A fully transparent drawable gives the popup a background without changing how it
            // looks.
            setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Marks a raw-coordinate show; the layout listener will then capture the size and leave
        // the position alone.
        showingAtLocation = true;
        anchorView = parent;
        offsetX = x;
        offsetY = y;
        // Registered before the super call so the first layout pass of the shown content is seen.
        addLayoutListener(getContentView());
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * 使用 {@link AnchorMode 锚定模式}相对 {@code anchor} 定位
     *
     * @param verticalMode   {@link AnchorMode 锚定模式}的垂直模式
     * @param horizontalMode {@link AnchorMode 锚定模式}的水平模式
     * @see #showAtClipping(View, int, int, boolean)
     */
    public void showAt(@NonNull View anchor, @AnchorMode int verticalMode, @AnchorMode int horizontalMode) {
        // No extra offset, clipped to the screen.
        showAtClipping(anchor, verticalMode, horizontalMode, true);
    }

    /**
     * 使用 {@link AnchorMode 锚定模式}相对 {@code anchor} 定位（可禁止剪切屏幕，{@code clippingToScreen = false} 可防止定位受屏幕限制）
     *
     * @param verticalMode   {@link AnchorMode 锚定模式}的垂直模式
     * @param horizontalMode {@link AnchorMode 锚定模式}的水平模式
     * @see #showAt(View, int, int)
     */
    public void showAtClipping(@NonNull View anchor, @AnchorMode int verticalMode, @AnchorMode int horizontalMode, boolean clippingToScreen) {
        showAtPosition(anchor, verticalMode, horizontalMode, 0, 0, clippingToScreen);
    }

    /**
     * 使用 {@link AnchorMode 锚定模式}相对 {@code anchor} 定位，并指定 {@code offsetX}，{@code offsetY}（{@code clippingToScreen = true}）
     *
     * @param verticalMode   {@link AnchorMode 锚定模式}的垂直模式
     * @param horizontalMode {@link AnchorMode 锚定模式}的水平模式
     * @param offsetX        x 轴偏移调整
     * @param offsetY        y 轴偏移调整
     */
    public void showAtOffset(@NonNull View anchor, @AnchorMode int verticalMode, @AnchorMode int horizontalMode, int offsetX, int offsetY) {
        showAtPosition(anchor, verticalMode, horizontalMode, offsetX, offsetY, true);
    }

    /**
     * 使用 {@link AnchorMode 锚定模式}相对 {@code anchor} 定位，并指定 {@code offsetX}，{@code offsetY}（可禁止剪切屏幕，{@code clippingToScreen = false} 可防止定位受屏幕限制）
     *
     * @param verticalMode   {@link AnchorMode 锚定模式}的垂直模式
     * @param horizontalMode {@link AnchorMode 锚定模式}的水平模式
     * @param offsetX        x 轴偏移调整
     * @param offsetY        y 轴偏移调整
     */
    public void showAtPosition(@NonNull View anchor, @AnchorMode int verticalMode, @AnchorMode int horizontalMode, int offsetX, int offsetY, boolean clippingToScreen) {
        // Set to false here, but the non-clipping branch below goes through showAtLocation, which
        // sets it back to true; only the drop-down branch is repositioned after layout.
        showingAtLocation = false;
        anchorView = anchor;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.verticalMode = verticalMode;
        this.horizontalMode = horizontalMode;

        //动画
        fadeIn();

        //获取contentView大小
        View contentView = getContentView();
        addLayoutListener(contentView);
        // With clipping on, the system may shift the popup to keep it on screen; with it off, the
        // popup may extend past the screen edges.
        setClippingEnabled(clippingToScreen);
        // Measured before showing so that BEFORE, CENTER and ALIGN_END have a content size to
        // subtract; a WRAP_CONTENT side is measured unconstrained, a fixed side exactly.
        contentView.measure(toMeasureSpec(getWidth()), toMeasureSpec(getHeight()));
        int contentWidth = contentView.getMeasuredWidth();
        int contentHeight = contentView.getMeasuredHeight();

        // Without clipping the popup is placed in window coordinates, so the offsets are rebased
        // onto the anchor's bottom-left corner in the window, the same origin showAsDropDown uses.
        // For example, an anchor at (100, 300) with height 40 and offsets (10, 5) gives (110,
        // 345). Only the parameters change; the fields keep the caller's offsets.
        if (!clippingToScreen) {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            offsetX = location[0] + offsetX;
            offsetY = location[1] + anchor.getHeight() + offsetY;
        }

        //计算contentView左上角坐标
        int popupY = computeVerticalPosition(anchor, verticalMode, contentHeight, offsetY);
        int popupX = computeHorizontalPosition(anchor, horizontalMode, contentWidth, offsetX);

        if (clippingToScreen) {
            // With NO_GRAVITY the drop-down offsets are measured from the anchor's bottom-left
            // corner.
            PopupWindowCompat.showAsDropDown(this, anchor, popupX, popupY, Gravity.NO_GRAVITY);
        } else {
            // Builds a description of this showAtLocation call, with the anchor, gravity and boxed
            // coordinates; the finally block reports it to PluginAgent even if showing throws.
            JoinPoint popupWindow = Factory.makeJP(joinPoint, this, this, new Object[]{anchor, Conversions.intObject(Gravity.NO_GRAVITY), Conversions.intObject(popupX), Conversions.intObject(popupY)});
            try {
                showAtLocation(anchor, Gravity.NO_GRAVITY, popupX, popupY);
            } finally {
                PluginAgent.getInstance().onPopupShowAtLocationAdvice(popupWindow);
            }
        }
    }

    /**
     * offsetY is measured from the anchor's bottom edge. With anchor height 40 and content height
     * 100, BEFORE gives -140 (popup ends at the anchor top), AFTER 0 (starts at the anchor
     * bottom), ALIGN_START -40 (tops aligned), ALIGN_END -100 (bottoms aligned) and CENTER -70
     * (centers aligned). Any other mode leaves offsetY unchanged.
     */
    private int computeVerticalPosition(View anchor, @AnchorMode int mode, int contentHeight, int offsetY) {
        switch (mode) {
            case AnchorMode.BEFORE:
                offsetY -= contentHeight + anchor.getHeight();
                break;
            case AnchorMode.AFTER:
                break;
            case AnchorMode.ALIGN_START:
                offsetY -= anchor.getHeight();
                break;
            case AnchorMode.ALIGN_END:
                offsetY -= contentHeight;
                break;
            case AnchorMode.CENTER:
                offsetY -= contentHeight / 2 + anchor.getHeight() / 2;
                break;
        }
        return offsetY;
    }

    /**
     * offsetX is measured from the anchor's left edge. With anchor width 80 and content width 200,
     * BEFORE gives -200 (popup ends at the anchor's left edge), AFTER 80 (starts at its right
     * edge), ALIGN_START 0, ALIGN_END -120 (right edges aligned) and CENTER 40 - 100 = -60
     * (centers aligned). Unknown modes leave offsetX unchanged.
     */
    private int computeHorizontalPosition(View anchor, @AnchorMode int mode, int contentWidth, int offsetX) {
        switch (mode) {
            case AnchorMode.BEFORE:
                offsetX -= contentWidth;
                break;
            case AnchorMode.AFTER:
                offsetX += anchor.getWidth();
                break;
            case AnchorMode.ALIGN_START:
                break;
            case AnchorMode.ALIGN_END:
                offsetX -= contentWidth - anchor.getWidth();
                break;
            case AnchorMode.CENTER:
                offsetX += anchor.getWidth() / 2 - contentWidth / 2;
                break;
        }
        return offsetX;
    }


    /**
     * WRAP_CONTENT becomes an UNSPECIFIED spec; any other value, such as 300 from setSize, becomes
     * EXACTLY with that size.
     */
    private static int toMeasureSpec(int lps) {
        return android.view.View.MeasureSpec.makeMeasureSpec(android.view.View.MeasureSpec.getSize(lps), toMeasureMode(lps));
    }

    private static int toMeasureMode(int lps) {
        return lps == ViewGroup.LayoutParams.WRAP_CONTENT ? android.view.View.MeasureSpec.UNSPECIFIED : android.view.View.MeasureSpec.EXACTLY;
    }

    /**
     * Recomputes the drop-down offsets with the laid-out size, then moves and resizes the popup
     * relative to the anchor in one update call.
     */
    private void updatePosition(int contentWidth, int contentHeight, @NonNull View anchor, @AnchorMode int verticalMode, @AnchorMode int horizontalMode, int offsetX, int offsetY) {
        int popupX = computeHorizontalPosition(anchor, horizontalMode, contentWidth, offsetX);
        int popupY = computeVerticalPosition(anchor, verticalMode, contentHeight, offsetY);

        update(anchor, popupX, popupY, contentWidth, contentHeight);
    }

    /**
     * Each setter writes straight into the window's fields, and the values take effect only
     * through build(), which runs apply() once, so setters belong before build().
     */
    public static class Builder {
        private SmartPopupWindow popupWindow;

        private Builder(Activity context, View contentView) {
            popupWindow = new SmartPopupWindow(context);
            popupWindow.context = context;
            popupWindow.contentView = contentView;
        }


        public static Builder create(Activity context, View contentView) {
            return new Builder(context, contentView);
        }

        public Builder setSize(int w, int h) {
            popupWindow.popupWidth = w;
            popupWindow.popupHeight = h;
            return this;
        }

        public Builder setAnimationStyle(int style) {
            popupWindow.animationStyle = style;
            return this;
        }

        /**
         * Sets the target opacity of the whole Activity window, for example 0.5 for half. fadeIn
         * reaches it on showAtPosition, and dismiss fades back to 1.0.
         */
        public Builder setDimAmount(float backgroundAlpha) {
            popupWindow.backgroundAlpha = backgroundAlpha;
            return this;
        }

        /**
         * Passing false makes the popup modal: outside taps are swallowed and only the back key
         * closes it.
         */
        public Builder setOutsideTouchable(boolean outsideTouchable) {
            popupWindow.outsideTouchable = outsideTouchable;
            return this;
        }

        public SmartPopupWindow build() {
            popupWindow.apply();
            return popupWindow;
        }
    }

    /**
     * Called after the first layout and on dismiss; API 16 and later use
     * removeOnGlobalLayoutListener, older levels the earlier-named method.
     */
    private void removeLayoutListener() {
        if (getContentView() != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            } else {
                getContentView().getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
            }
        }
    }

    private void addLayoutListener(View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Copies the content's laid-out size into popupWidth and popupHeight. For anchored shows it
     * then repositions with the stored anchor, modes and offsets. In both cases it unregisters
     * itself.
     */
    private final android.view.ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {//只会调用一次
            popupWidth = getContentView().getWidth();
            popupHeight = getContentView().getHeight();
            if (showingAtLocation) {
                removeLayoutListener();
                return;
            }
            updatePosition(popupWidth, popupHeight, anchorView, verticalMode, horizontalMode, offsetX, offsetY);
            removeLayoutListener();
        }
    };

    @Override
    public void dismiss() {
        // The window fade starts after the popup is gone, and the listener is removed in case no
        // layout ran while shown.
        super.dismiss();
        fadeOut();
        removeLayoutListener();
    }

    /**
     * Animates the Activity window alpha from 1.0 down to backgroundAlpha over 360 ms.
     */
    private void fadeIn() {
        if (backgroundAlpha >= 1.0f) {
            return;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, backgroundAlpha);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                setBackgroundAlpha(alpha);
            }
        });
        valueAnimator.setDuration(360);
        valueAnimator.start();
    }

    private void fadeOut() {
        if (backgroundAlpha >= 1.0f) {
            return;
        }
        // Reverse of fadeIn: from backgroundAlpha back up to 1.0 over 360 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(backgroundAlpha, 1.0f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                setBackgroundAlpha(alpha);
            }
        });
        valueAnimator.setDuration(360);
        valueAnimator.start();
    }

    /**
     * Built once in the static initializer and reused for every non-clipping show.
     */
    private static JoinPoint.StaticPart joinPoint = null;

    /**
     * Only an Activity context has a window to change; any other context, or null, leaves
     * everything as is.
     */
    private void setBackgroundAlpha(float alpha) {
        if (context == null) return;
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.alpha = alpha;
            window.setAttributes(params);
        }
    }

    /**
     * Builds the static join point for showAtLocation from its signature strings: declaring type,
     * parameter types, parameter names and return type.
     */
    private static void initJoinPoints() {
        Factory ajc = new Factory("SmartPopupWindow.java", SmartPopupWindow.class);
        joinPoint = ajc.makeSJP("method-call", ajc.makeMethodSig("1", "showAtLocation", "com.ximalaya.kidknowledge.widgets.smartpopupwindow.SmartPopupWindow", "android.view.View:int:int:int", "parent:gravity:x:y", "", "void"), 167);

    }

    static {
        initJoinPoints();
    }
}
