/*
 * Manages two kinds of warning tip. A warning strip sits behind a ViewStub: prepareStub points the
 * stub at the warning layout and requestShow marks it pending. showIfPending then shows the strip
 * once, and a main-thread handler hides it two seconds later. Separately, createErrorTip inflates
 * a standalone error view through the inflater agent's around-inflate hook and fills in its url
 * text, which a long press copies.
 */
package com.ximalaya.ting.android.hybridview.view;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.R;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

import java.lang.invoke.MethodHandles;

public class WarnTipViewManager {
    private static final int HIDE_DELAY_MS = 2000;
    private static final int MSG_HIDE = 0;
    /**
     * Static join-point descriptor for the inflate call in createErrorTip, built once by
     * ajc$preClinit when the class loads.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    private boolean enabled = true;
    private Handler handler;
    /**
     * Set by requestShow and consumed by showIfPending, so one request produces at most one show.
     */
    private boolean pendingShow = false;
    /**
     * Tagged view found inside the inflated stub content; null until the first show or hide.
     */
    private View tipView;
    private ViewStub stub;

    static {
        ajc$preClinit();
    }

    public WarnTipViewManager(Context context) {
        reset();
        this.stub = new ViewStub(context);
        // Bound to the main looper, so the delayed hide changes views on the UI thread.
        this.handler = new Handler(context.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                }
                // Any message reaching this handler hides the tip.
                WarnTipViewManager.this.setTipVisibility(View.GONE);
            }
        };
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("WarnTipViewManager.java", WarnTipViewManager.class);
        ajc$tjp_0 = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup", "resource:root", "", "android.view.View"), 103);
    }

    /**
     * ViewStub.inflate requires the stub to have a parent, so prepareStub's stub must be attached
     * first. The tagged view is then looked up once and cached.
     */
    private View findOrInflateView() {
        if (this.tipView == null && this.stub != null) {
            this.tipView = this.stub.inflate().findViewWithTag("component_tip_warn");
        }
        return this.tipView;
    }

    private void setTipVisibility(int visibility) {
        View v = findOrInflateView();
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    public View createErrorTip(final Context context, final String text) throws Throwable {
        View tip = null;
        // Returns null without inflating when the layout id is not positive or the context is
        // null.
        if (R.layout.component_tip_error > 0 && context != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, inflater, Conversions.intObject(R.layout.component_tip_error), null);
            LayoutInflaterAgent instance = LayoutInflaterAgent.getInstance();
            // The state order must match what WarnTipInflateTask.run unpacks: this, the inflater,
            // the boxed layout id, a null root and the join point.
            ProceedingJoinPoint linkClosureAndJoinPoint = new WarnTipInflateTask(new Object[]{this, inflater, Conversions.intObject(R.layout.component_tip_error), null, joinPoint}).linkClosureAndJoinPoint(4112);
            tip = (View) instance.aroundInflate(linkClosureAndJoinPoint);
            if (tip != null) {
                TextView tipText = (TextView) tip.findViewWithTag("component_tip_error_url");
                if (tipText != null) {
                    // Null or empty text becomes an empty string, so neither the label nor the
                    // copied clip is null.
                    final String finalText = TextUtils.isEmpty(text) ? "" : text;
                    tipText.setText(finalText);
                    // Long press copies the shown url to the clipboard
                    tipText.setOnLongClickListener(new View.OnLongClickListener() {
                        private static JoinPoint.StaticPart ajc$tjp_0 = null;

                        static {
                            ajc$preClinit();
                        }

                        private static void ajc$preClinit() {
                            Factory factory = new Factory("WarnTipViewManager.java", MethodHandles.lookup().lookupClass());
                            ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onLongClick", "com.ximalaya.ting.android.hybridview.view.WarnTipViewManager$2", "android.view.View", "v", "", "boolean"), 113);
                        }

                        @Override
                        public boolean onLongClick(View v) {
                            JoinPoint makeJP = Factory.makeJP(ajc$tjp_0, this, this, v);
                            PluginAgent.getInstance().onLongClickAdvice(makeJP);
                            // Before Honeycomb only the text clipboard API exists; later versions
                            // get a plain-text ClipData with a null label.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(finalText);
                            } else {
                                ((android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, finalText));
                            }
                            Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    });
                }
            }
        }
        return tip;
    }

    /**
     * With the null root passed from createErrorTip, the inflated view comes back unattached.
     */
    static final View inflateTipView(WarnTipViewManager warnTipViewManager, LayoutInflater inflater, int layoutResId, ViewGroup viewGroup, JoinPoint joinPoint) {
        return inflater.inflate(layoutResId, viewGroup);
    }

    /**
     * Leaves the stub's layout unchanged when the warning layout resource is not found.
     */
    public View prepareStub() {
        int id = HybridEnv.getResourceId("component_tip_warn", "layout");
        if (id > 0) {
            this.stub.setLayoutResource(id);
        }
        return this.stub;
    }

    public void requestShow() {
        this.pendingShow = true;
    }

    public void setEnabled(boolean enabled2) {
        this.enabled = enabled2;
    }

    public void reset() {
        this.pendingShow = false;
        this.enabled = true;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Removing queued hides before rescheduling restarts the timer. If one show happens at 0 ms
     * and another at 1500 ms, the tip hides at 3500 ms.
     */
    public void showIfPending() {
        if (this.pendingShow) {
            this.pendingShow = false;
            setTipVisibility(View.VISIBLE);
            if (this.handler != null) {
                this.handler.removeMessages(MSG_HIDE);
                this.handler.sendEmptyMessageDelayed(MSG_HIDE, HIDE_DELAY_MS);
            }
        }
    }
}
