/*
 * Base class for small gesture-feedback popups whose size is fixed at construction from their
 * content. The constructor inflates the layout named by getLayoutId through
 * LayoutInflaterAgent.aroundInflate and ViewInflateClosure4. It then measures the layout against
 * the display and stores the result in the final width and height, which getWidth and getHeight
 * return. showCentered uses those sizes to place the popup over the middle of a parent view.
 */
package com.ximalaya.ting.android.xmplaysdk.video.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public abstract class VideoGestureDialog extends PopupWindow {

    private static JoinPoint.StaticPart sJoinPoint = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("VideoGestureDialog.java", VideoGestureDialog.class);
        sJoinPoint = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup",
                        "resource:root", "", "android.view.View"), 22);
    }

    public VideoGestureDialog(@NonNull Context context) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            // getLayoutId runs from this constructor before any subclass field initializer. An
            // override must therefore return a constant and must not read subclass fields.
            int layoutId = getLayoutId();
            JoinPoint joinPoint = Factory.makeJP(sJoinPoint, this, inflater, Conversions.intObject(layoutId), null);
            LayoutInflaterAgent agent = LayoutInflaterAgent.getInstance();
            Object[] state = {this, inflater, Conversions.intObject(layoutId), null, joinPoint};
            // Element order must match the casts in ViewInflateClosure4.run: dialog, inflater,
            // boxed layout id, root, join point.
            View view = (View) agent.aroundInflate(new ViewInflateClosure4(state).linkClosureAndJoinPoint(4112));

            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = manager.getDefaultDisplay();
            display.getMetrics(metrics);

            // AT_MOST with the full display size lets the content wrap its own size without ever
            // exceeding the screen. For example, a layout wanting 300 by 200 pixels on a 1080 by
            // 1920 display measures as 300 by 200.
            int tempWidthSpec = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST);
            int tempHeightSpec = View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST);

            view.measure(tempWidthSpec, tempHeightSpec);
            // The final fields can be assigned inside the try because the catch always throws, so
            // the constructor never completes without them.
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();

            setContentView(view);
            setWidth(width);
            setHeight(height);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    static final View inflateLayout(VideoGestureDialog videoGestureDialog, LayoutInflater inflater, int layoutId, ViewGroup
            root, JoinPoint joinPoint) {
        return inflater.inflate(layoutId, root);
    }

    protected abstract int getLayoutId();

    /**
     * Measured pixel size of the content, fixed for the life of the popup and used both as the
     * popup size and for centering.
     */
    protected final int width;
    protected final int height;

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public void showCentered(View parent) {
        int[] parentLocation = new int[2];
        parent.getLocationInWindow(parentLocation);
        // Centering is done in window coordinates. For a parent at (0, 100) sized 1080 by 600 and
        // a 300 by 200 popup: px = 0 + 540 - 150 = 390 and py = 100 + 300 - 100 = 300. Integer
        // division drops any odd half pixel.
        int px = parentLocation[0] + parent.getWidth() / 2 - width / 2;
        int py = parentLocation[1] + parent.getHeight() / 2 - height / 2;
        // TOP | LEFT makes px and py offsets from the window's top-left corner, matching the
        // getLocationInWindow coordinates above.
        super.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, px, py);
    }

    // Rethrows checked exceptions from the woven inflate advice without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
