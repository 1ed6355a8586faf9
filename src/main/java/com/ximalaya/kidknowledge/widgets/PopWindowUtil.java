/*
 * An abstract PopupWindow built from a layout id in its constructor. The layout is inflated
 * through LayoutInflaterAgent and PopWindowInflateClosure, the window is sized to match its parent
 * in both directions, and it is made focusable with a color background. If the layout contains
 * tv_close, tapping it dismisses the popup. If it contains tv_confirm, tapping it calls the
 * subclass's onConfirm and then dismisses. Each tap is reported to PluginAgent first. After
 * showAtLocation, contentView's measured height is kept in popupHeight.
 */
package com.ximalaya.kidknowledge.widgets;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import java.lang.invoke.MethodHandles;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * 弹框工具类
 */
public abstract class PopWindowUtil extends PopupWindow {

    /**
     * Built once in the static initializer and reused for every popup's content inflation.
     */
    private static JoinPoint.StaticPart inflateJoinPoint = null;

    /**
     * 弹框高度
     */
    int popupHeight;
    /**
     * Set once in the constructor and read again by showAtLocation.
     */
    View contentView;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("PopWindowUtil.java", PopWindowUtil.class);
        inflateJoinPoint = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup",
                        "resource:root", "", "android.view.View"), 25);
    }

    public PopWindowUtil(final Activity activity, int contentViewId) {
        // Wraps the whole constructor so that any throwable is rethrown unchanged.
        try {
            LayoutInflater inflater = LayoutInflater.from(activity);
            JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, this, inflater,
                    Conversions.intObject(contentViewId), null);
            LayoutInflaterAgent agent = LayoutInflaterAgent.aspectOf();
            // The order must match the casts in PopWindowInflateClosure.run: popup, inflater,
            // boxed layout id, null root, join point.
            Object[] state = {this, inflater, Conversions.intObject(contentViewId), null, joinPoint};
            contentView = (View) agent.aroundInflate(new PopWindowInflateClosure(state).linkClosureAndJoinPoint(4112));
            // 设置弹框的View
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // MATCH_PARENT in both directions, so the background drawable set below fills all the
            // space around the layout's own content.
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setContentView(contentView);
            // 点击外面是否消失
            setOutsideTouchable(false);
            setFocusable(true);
            ColorDrawable dw = new ColorDrawable(activity.getResources().getColor(R.color.color_28_191f25));
            this.setBackgroundDrawable(dw);
            // 设置弹出窗体动画效果
            this.setAnimationStyle(0);

            contentView.setFocusable(true);
            contentView.setFocusableInTouchMode(true);

            TextView closeIv = (TextView) contentView.findViewById(R.id.tv_close);
            // Both buttons are optional. A layout without them gets no built-in handler, and
            // dismissing is left to the caller.
            if (null != closeIv) {
                closeIv.setOnClickListener(new View.OnClickListener() {
                    // Each anonymous listener builds its own static join point once. Every click
                    // then gets a join point with the listener and the clicked view, which is
                    // passed to PluginAgent.onClick before the click is acted on.
                    private static JoinPoint.StaticPart clickJoinPoint = null;

                    static {
                        initJoinPoints();
                    }

                    private static void initJoinPoints() {
                        // the lookup class is this anonymous listener
                        Factory factory = new Factory("PopWindowUtil.java", MethodHandles.lookup().lookupClass());
                        clickJoinPoint = factory.makeSJP("method-execution",
                                factory.makeMethodSig("1", "onClick", "com.ximalaya.kidknowledge.widgets.PopWindowUtil$1",
                                        "android.view.View", "v", "", "void"), 40);
                    }

                    @Override
                    public void onClick(View v) {
                        JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
                        PluginAgent.aspectOf().onClick(joinPoint);
                        dismiss();
                    }
                });
            }

            TextView confirmTv = (TextView) contentView.findViewById(R.id.tv_confirm);
            if(null != confirmTv){
                confirmTv.setOnClickListener(new View.OnClickListener() {
                    private static JoinPoint.StaticPart clickJoinPoint = null;

                    static {
                        initJoinPoints();
                    }

                    private static void initJoinPoints() {
                        // the lookup class is this anonymous listener
                        Factory factory = new Factory("PopWindowUtil.java", MethodHandles.lookup().lookupClass());
                        clickJoinPoint = factory.makeSJP("method-execution",
                                factory.makeMethodSig("1", "onClick", "com.ximalaya.kidknowledge.widgets.PopWindowUtil$2",
                                        "android.view.View", "v", "", "void"), 48);
                    }

                    @Override
                    public void onClick(View v) {
                        JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
                        PluginAgent.aspectOf().onClick(joinPoint);
                        // onConfirm runs while the popup is still showing, and the popup is
                        // dismissed after it returns.
                        onConfirm();
                        dismiss();
                    }
                });
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * The plain inflate that the closure finally calls. The popup and joinPoint arguments are not
     * used, and with a null root the view comes back unattached.
     */
    static final View inflateView(PopWindowUtil popup, LayoutInflater inflater, int layoutId, ViewGroup root,
                                  JoinPoint joinPoint) {
        return inflater.inflate(layoutId, root);
    }

    /**
     * 点确认按钮
     */
    protected abstract void onConfirm();

    /**
     * 在指定的view上显示弹出框
     *
     * @param view
     */
    @Override
    public void showAtLocation(final View view, int gravity, int x, int y) {
        super.showAtLocation(view, gravity, x, y);
        // Read right after the window is shown. If it is 0 or less, a layout listener is attached
        // that removes itself on its first callback.
        popupHeight = contentView.getMeasuredHeight();
        if (popupHeight <= 0) {
            //需要等view显示出来之后才能计算宽高
            contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                }
            });
        }
    }

    // rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original throwable is thrown unchanged and the
        // method never returns.
        throw (T) thrown;
    }
}
