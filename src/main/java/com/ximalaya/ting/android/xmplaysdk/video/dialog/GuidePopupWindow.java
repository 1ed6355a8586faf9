/*
 * Shows a full-window popup built from the video_guide layout, and closes it when its content is
 * tapped. The constructor does not call inflate directly. It packs the popup, inflater, layout id,
 * null root and an AspectJ join point into a state array, wraps the array in ViewInflateClosure3
 * and hands that to LayoutInflaterAgent.aroundInflate; running the closure ends in
 * inflateGuideView. Click handling also reports a join point to PluginAgent before dismissing.
 * showAtLocation and dismiss catch their exceptions, so callers never see them.
 */
package com.ximalaya.ting.android.xmplaysdk.video.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.ting.android.xmplaysdk.video.R;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class GuidePopupWindow extends PopupWindow {
    /**
     * Static description of the inflate call, built once in the static initializer before any
     * constructor can use it.
     */
    private static JoinPoint.StaticPart sJoinPoint = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("GuidePopupWindow.java", GuidePopupWindow.class);
        sJoinPoint = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup",
                        "resource:root", "", "android.view.View"), 19);
    }

    public GuidePopupWindow(@NonNull Context context) {
        super();
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            int layoutId = R.layout.video_guide;
            JoinPoint joinPoint = Factory.makeJP(sJoinPoint, this, inflater, Conversions.intObject(layoutId), null);
            LayoutInflaterAgent agent = LayoutInflaterAgent.getInstance();
            // Element order must match the casts in ViewInflateClosure3.run: popup, inflater,
            // boxed layout id, root, join point. Reordering the elements makes those casts fail
            // with ClassCastException.
            Object[] state = {this, inflater, Conversions.intObject(layoutId), null, joinPoint};
            // The content view is whatever aroundInflate returns after running the closure, cast
            // to View.
            View contentView = (View) agent.aroundInflate(new ViewInflateClosure3(state).linkClosureAndJoinPoint(4112));
            setContentView(contentView);
            // The popup covers the whole window in both directions.
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setOutsideTouchable(false);
            // The listener sits on the root view, so a tap anywhere in the guide that no child
            // consumes dismisses the popup.
            contentView.setOnClickListener(new DismissClickListener());
        } catch (Throwable throwable) {
            // Any Throwable from the inflate path is rethrown unchanged, and the throw form lets
            // the compiler treat this statement as ending the block.
            throw sneakyThrow(throwable);
        }
    }

    static final View inflateGuideView(GuidePopupWindow guidePopupWindow, LayoutInflater inflater, int layoutId, ViewGroup root, JoinPoint joinPoint) {
        // With a null root, the inflated layout comes back unattached and its root layout params
        // from the XML are not applied.
        return inflater.inflate(layoutId, root);
    }

    @Override // android.widget.PopupWindow
    public void showAtLocation(View parent, int gravity, int x, int y) {
        try {
            super.showAtLocation(parent, gravity, x, y);
        } catch (Exception e) {
            // Any Exception from the platform call is printed and dropped, so showing the guide
            // never throws to the caller.
            e.printStackTrace();
        }
    }

    @Override // android.widget.PopupWindow
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            // Handled the same way as showAtLocation: a failed dismiss is logged and ignored.
            e.printStackTrace();
        }
    }

    // Rethrows checked exceptions from the woven inflate advice without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private class DismissClickListener implements View.OnClickListener {
        private static JoinPoint.StaticPart sJoinPoint = null;

        static {
            initJoinPoints();
        }

        private static void initJoinPoints() {
            Factory factory = new Factory("GuidePopupWindow.java", DismissClickListener.class);
            sJoinPoint = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "onClick", "com.ximalaya.ting.android.xmplaysdk.video.view.GuidePopupWindow$1",
                            "android.view.View", "view", "", "void"), 27);
        }

        @Override // android.view.View$OnClickListener
        public void onClick(View view) {
            // The join point is built and passed to PluginAgent before the dismiss, so the click
            // is reported even though the popup then closes.
            JoinPoint joinPoint = Factory.makeJP(sJoinPoint, this, this, view);
            PluginAgent.aspectOf().onClick(joinPoint);
            GuidePopupWindow.this.dismiss();
        }
    }
}
