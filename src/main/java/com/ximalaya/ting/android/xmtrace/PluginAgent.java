/*
 * Turns UI callbacks and page lifecycle hooks into tracking `Event` objects and hands them to the
 * `TraceApi` handler thread. Click, long-click, item-click, check, seek-bar and dialog/popup
 * advices feed `onViewClicked`/`onItemClicked`/`trackCheckable`, which call `trackView`.
 * `trackView` drops repeat clicks and builds a `TraceRecord`; `trackEvent` then picks the event
 * kind by action code, and `sendEvent` either queues the event or buffers it until `TraceApi` is
 * initialized. Fragment and activity hooks go through `createPageView` and `createPageExitEvent`.
 * All callers share static state: the last clicked view and its time, a single held checkable
 * event, seek-bar drag values, and a pending-event buffer capped at 500.
 */
package com.ximalaya.ting.android.xmtrace;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ximalaya.ting.android.timeutil.ServerTimeSync;
import com.ximalaya.ting.android.xmtrace.model.Event;
import com.ximalaya.ting.android.xmtrace.model.SpecialProperty;
import com.ximalaya.ting.android.xmtrace.source.EventDispatcher;
import com.ximalaya.ting.android.xmtrace.source.TraceSourceManager;
import com.ximalaya.ting.android.xmtrace.util.AppInfo;
import com.ximalaya.ting.android.xmtrace.util.TraceLog;
import com.ximalaya.ting.android.xmtrace.util.ViewTraceUtils;
import com.ximalaya.ting.android.xmutil.app.AppHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.aspectj.lang.NoAspectBoundException;

/**
 * 简介：插桩代理类，利用AOP切面编程实现埋点逻辑。
 */
@org.aspectj.lang.annotation.Aspect
public class PluginAgent {

    public static final String SUB_WINDOW_TAG = "sub_window";
    private static final String TAG = "PluginAgent";

    /**
     * View id names of live-room notify and share toggles; `trackCheckable` sends any of these
     * through the non-checkable path, so the change is dispatched at once and subject to
     * repeat-click filtering.
     */
    private static final String LIVE_NOTIFY_FANS_BTN = "live_btn_select_notify_fans";
    private static final String LIVE_SHARE_WECHAT_BTN = "live_btn_select_share_wechat";
    private static final String LIVE_SHARE_WECHAT_CIRCLE_BTN = "live_btn_select_share_wechat_circle";
    private static final String LIVE_SHARE_WEIBO_BTN = "live_btn_select_share_weibo";
    private static final String LIVE_SHARE_QQ_BTN = "live_btn_select_share_qq";
    private static final String LIVE_SHARE_QZONE_BTN = "live_btn_select_share_qqzone";
    private static final String LIVE_OTHER_SHARE_BTN = "live_btn_select_other_share_type";
    private static final String LIVE_RG_SHARE_TYPE = "live_rg_select_share_type";
    /**
     * Assigned by the static initializer; it stays null only if construction threw, and then
     * `initError` holds the cause that `getInstance` reports.
     */
    public static PluginAgent INSTANCE;
    private static Throwable initError;
    /**
     * Pixel size of the display, filled by `cacheScreenSize`; both stay 0 until that method has
     * run with a usable context.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * With `lastClickTime`, remembers the last view that `isDuplicateClick` let through; the weak
     * reference avoids keeping a detached view alive.
     */
    private static WeakReference<View> lastClickViewRef;
    private static long lastClickTime = 0L;
    /**
     * Single slot for an event built on the checkable path; a later plain click on the same view
     * consumes it in `trackEvent`, and a newer checkable event overwrites it.
     */
    private static PendingViewEvent pendingClick;
    /**
     * Read and incremented only inside `nextClickId` under the class lock.
     */
    private static long clickIdCounter = 0L;
    /**
     * Ten-entry LRU keyed by string, used by `putCache`, `isCached` and `removeCache`; the oldest
     * key is evicted when an eleventh is put.
     */
    private static LruCache<String, CacheEntry> entryCache = new LruCache<>(10);

    /**
     * Lifecycle callback that the `DialogFragment` show advices register on a `FragmentManager`;
     * it posts the exposure once the fragment's view exists.
     */
    private androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks fragmentListener = new androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks() {

        @Override
        public void onFragmentActivityCreated(androidx.fragment.app.FragmentManager fm, Fragment f, Bundle savedInstanceState) {
            super.onFragmentActivityCreated(fm, f, savedInstanceState);
            // The callback sees every fragment of the manager it is registered on, so fragments
            // that are not dialogs are ignored here.
            if (!(f instanceof DialogFragment)) {
                return;
            }
            View container = f.getView();
            String popName = getPopName(f);
            if (container != null) {
                // Tags the window root instead of the fragment's own view, which is the same kind
                // of view the `Dialog` and `PopupWindow` advices tag.
                container = container.getRootView();
                container.setTag(R.id.trace_id_key_pop_class_name, popName);
            }
            // Runs even when the fragment has no view; `postDialogExposure` then returns without
            // posting.
            postDialogExposure(f, container, popName);
        }

        @Override
        public void onFragmentDestroyed(androidx.fragment.app.FragmentManager fm, Fragment f) {
            super.onFragmentDestroyed(fm, f);

            // Unregisters from this manager as soon as any fragment it hosts is destroyed, so a
            // later show must register the callback again.
            fm.unregisterFragmentLifecycleCallbacks(fragmentListener);
        }

    };

    static {
        // Class loading never fails because of construction; the error is kept and rethrown lazily
        // by `getInstance`.
        try {
            PluginAgent.init();
        } catch (Throwable t) {
            initError = t;
        }
    }

    /**
     * Throws instead of returning null, so callers of `aspectOf` fail with the stored init cause
     * attached.
     */
    public static PluginAgent getInstance() {
        if (INSTANCE == null) {
            throw new NoAspectBoundException("com.ximalaya.ting.android.xmtrace.PluginAgent", initError);
        }
        return INSTANCE;
    }

    /**
     * The woven call sites reach the aspect through aspectOf(), as ajc generates it.
     */
    public static PluginAgent aspectOf() {
        return getInstance();
    }

    public static boolean hasAspect() {
        return INSTANCE != null;
    }

    // Names the woven call sites use for the advices below.

    public void onClick(org.aspectj.lang.JoinPoint joinPoint) {
        // Each of these entry points forwards the same join point unchanged, so every click entry
        // point behaves exactly like `onClickAdvice`.
        onClickAdvice(joinPoint);
    }

    public void handleOnClick(org.aspectj.lang.JoinPoint joinPoint) {
        onClickAdvice(joinPoint);
    }

    public void onViewClick(org.aspectj.lang.JoinPoint joinPoint) {
        onClickAdvice(joinPoint);
    }

    public void trackClick(org.aspectj.lang.JoinPoint joinPoint) {
        onClickAdvice(joinPoint);
    }

    public void onLambdaClick(org.aspectj.lang.JoinPoint joinPoint) {
        // The lambda variants apply the stack check in `onLambdaClickAdvice` before anything is
        // recorded.
        onLambdaClickAdvice(joinPoint);
    }

    public void onClickLambda(org.aspectj.lang.JoinPoint joinPoint) {
        onLambdaClickAdvice(joinPoint);
    }

    public void trackLambdaClick(org.aspectj.lang.JoinPoint joinPoint) {
        onLambdaClickAdvice(joinPoint);
    }

    public void handleOnItemClick(org.aspectj.lang.JoinPoint joinPoint) {
        onItemClickAdvice(joinPoint);
    }

    public void onCompoundButtonCheckedChanged(org.aspectj.lang.JoinPoint joinPoint) {
        onCheckedChangedAdvice(joinPoint);
    }

    public void onRadioGroupCheckedChanged(org.aspectj.lang.JoinPoint joinPoint) {
        onRadioCheckedAdvice(joinPoint);
    }

    public void afterDialogShow(org.aspectj.lang.JoinPoint joinPoint) {
        onDialogShowAdvice(joinPoint);
    }

    public void afterShow(org.aspectj.lang.JoinPoint joinPoint) {
        onDialogShowAdvice(joinPoint);
    }

    public void afterShowAtLocation(org.aspectj.lang.JoinPoint joinPoint) {
        onPopupShowAtLocationAdvice(joinPoint);
    }

    public static boolean isInitialized() {
        return INSTANCE != null;
    }

    private static void init() {
        INSTANCE = new PluginAgent();
    }

    /**
     * Runs before any `View.OnClickListener.onClick`; the pointcut fixes the single argument, so
     * `args[0]` is the clicked view.
     */
    @org.aspectj.lang.annotation.Before(value = "execution(void onClick(android.view.View)) && target(android.view.View.OnClickListener)")
    public void onClickAdvice(org.aspectj.lang.JoinPoint joinPoint) {

        View view = (View) joinPoint.getArgs()[0];

        onViewClicked(view);

    }

    /**
     * The pattern matches any synthetic lambda whose last parameter is a `View`, not only click
     * handlers, so the checks below narrow it down.
     */
    @org.aspectj.lang.annotation.Before(value = "execution(void lambda$*(.., android.view.View))")
    public void onLambdaClickAdvice(org.aspectj.lang.JoinPoint joinPoint) {

        Object[] args = joinPoint.getArgs();
        // Captured values come first in a lambda's parameters, so the view to test is the last
        // argument; no arguments or a non-`View` last argument means no click.
        if (args == null || args.length == 0 || !(args[args.length - 1] instanceof View)) {

            return;
        }

        View view = (View) args[args.length - 1];
        // Views that are not clickable or have no listener cannot have reached the lambda through
        // a click.
        if (view == null || !view.isClickable() || !view.hasOnClickListeners()) {
            return;
        }

        // Weak reference so the worker task does not keep the view alive if its screen is torn
        // down meanwhile.
        final WeakReference<View> viewRef;
        viewRef = new WeakReference<>(view);
        // The main thread's stack is sampled later from a worker thread, so the click is only
        // matched if it is still on that stack when the worker runs.
        AppHelper.runOnWorkerThread(new Runnable() {

            @Override
            public void run() {

                if (viewRef == null || viewRef.get() == null) {
                    return;
                }
                // 只处理由 View.performClick 触发的 lambda 点击
                if (!isInOnClickStack()) {
                    return;
                }
                // Back on the UI thread because `onViewClicked` reads view state and text.
                AppHelper.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (viewRef != null && viewRef.get() != null) {
                            PluginAgent.onViewClicked(viewRef.get());
                        }
                    }
                });
            }
        });

    }

    /**
     * Scans the main thread's stack, innermost frame first, for a `lambda$` frame whose caller is
     * `onClick` and whose caller's caller is `View.performClick`. For example `[...,
     * lambda$initUi$0, onClick, performClick, ...]` matches, while a lambda called from a
     * `Handler` does not. Stacks shorter than 7 frames are rejected outright, and any exception
     * counts as no match.
     */
    public static boolean isInOnClickStack() {

        try {
            Thread thread = Looper.getMainLooper().getThread();
            StackTraceElement[] stacks = thread.getStackTrace();
            if (stacks == null) {
                return false;
            }
            int length = stacks.length;

            if (length < 7) {
                return false;
            }

            for (int i = 0; i < length; i++) {
                StackTraceElement stack = stacks[i];
                String methodName = stack.getMethodName();
                if (!TextUtils.isEmpty(methodName) && methodName.startsWith("lambda$")) {

                    // Keeps `i + 2` inside the array; a `lambda$` frame among the last two cannot
                    // have two callers.
                    if (i < length - 2) {
                        stack = stacks[i + 1];
                        String callerMethodName = stack.getMethodName();

                        if (TextUtils.equals(callerMethodName, "onClick")) {

                            stack = stacks[i + 2];


                            String preClassName = stack.getClassName();
                            String preMethodName = stack.getMethodName();


                            if (TextUtils.equals(preClassName, "android.view.View")
                                    && TextUtils.equals(preMethodName, "performClick")) {

                                return true;
                            }
                        }


                    }
                }
            }

        } catch (Exception e) {
            ViewTraceUtils.logError(e);
        }

        return false;
    }

    /**
     * Same frame pattern as `isInOnClickStack`, but for `onItemClick` called by
     * `AdapterView.performItemClick`, and it reads the current thread's stack. That is the thread
     * running the lambda, since `onLambdaItemClickAdvice` calls it synchronously.
     */
    public static boolean isInOnItemClickStack() {

        try {
            Thread thread = Thread.currentThread();
            StackTraceElement[] stacks = thread.getStackTrace();
            if (stacks == null) {
                return false;
            }
            int length = stacks.length;

            if (length < 7) {
                return false;
            }

            for (int i = 0; i < length; i++) {
                StackTraceElement stack = stacks[i];
                String methodName = stack.getMethodName();
                if (!TextUtils.isEmpty(methodName) && methodName.startsWith("lambda$")) {

                    if (i < length - 2) {
                        stack = stacks[i + 1];
                        String callerMethodName = stack.getMethodName();

                        if (TextUtils.equals(callerMethodName, "onItemClick")) {

                            stack = stacks[i + 2];

                            String preClassName = stack.getClassName();
                            String preMethodName = stack.getMethodName();

                            if (TextUtils.equals(preClassName, "android.widget.AdapterView")
                                    && TextUtils.equals(preMethodName, "performItemClick")) {

                                return true;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            ViewTraceUtils.logError(e);
        }

        return false;

    }

    /**
     * Runs before any `OnLongClickListener.onLongClick`; the long press is handed to the collector
     * and then tracked like a click.
     */
    @org.aspectj.lang.annotation.Before(value = "execution(boolean onLongClick(android.view.View)) && target(android.view.View.OnLongClickListener)")
    public void onLongClickAdvice(org.aspectj.lang.JoinPoint joinPoint) {

        View v = (View) joinPoint.getArgs()[0];

        onViewLongClicked(v);

    }


    /**
     * Argument order follows the pointcut: parent, item view, position, id; the listener object is
     * passed along as the first argument.
     */
    @org.aspectj.lang.annotation.Before(value = "execution(void onItemClick(android.widget.AdapterView,android.view.View,int,long)) && target(android.widget.AdapterView.OnItemClickListener)")
    public void onItemClickAdvice(org.aspectj.lang.JoinPoint joinPoint) {

        onItemClicked(joinPoint.getTarget(), (AdapterView) joinPoint.getArgs()[0],
                (View) joinPoint.getArgs()[1], (int) joinPoint.getArgs()[2], (long) joinPoint.getArgs()[3]);

    }

    /**
     * Matches lambdas ending in the four item-click parameters, for example
     * `lambda$setup$1(Fragment, AdapterView, View, int, long)`. There `len` is 5, so the parent
     * sits at index 1 and the id at index 4.
     */
    @org.aspectj.lang.annotation.Before(value = "execution(void lambda$*(..,android.widget.AdapterView,android.view.View,int,long))")
    public void onLambdaItemClickAdvice(org.aspectj.lang.JoinPoint joinPoint) {

        Object[] args = joinPoint.getArgs();

        // The stack check comes first so lambdas with this signature that are not called from
        // `performItemClick` are skipped.
        if (!isInOnItemClickStack()) {
            return;
        }
        if (args == null || args.length < 4) {
            return;
        }
        int len = args.length;
        // Only the parent and view slots are type-checked; the last two are the `int` and `long`
        // fixed by the pointcut's signature.
        if (!(args[len - 4] instanceof AdapterView)
                || !(args[len - 3] instanceof View)) {

            return;
        }

        onItemClicked(joinPoint.getTarget(), (AdapterView) joinPoint.getArgs()[len - 4],
                (View) joinPoint.getArgs()[len - 3], (int) joinPoint.getArgs()[len - 2], (long) joinPoint.getArgs()[len - 1]);

    }

    @org.aspectj.lang.annotation.Before(value = "execution(void onCheckedChanged(android.widget.CompoundButton,boolean)) && target(android.widget.CompoundButton.OnCheckedChangeListener)")
    public void onCheckedChangedAdvice(org.aspectj.lang.JoinPoint joinPoint) {

        // Listener target, button and new checked state come straight from the `onCheckedChanged`
        // join point.
        onCheckedChanged2(joinPoint.getTarget(), (CompoundButton) joinPoint.getArgs()[0],
                (boolean) joinPoint.getArgs()[1]);
    }

    @org.aspectj.lang.annotation.Before(value = "execution(void onCheckedChanged(android.widget.RadioGroup,int)) && target(android.widget.RadioGroup.OnCheckedChangeListener)")
    public void onRadioCheckedAdvice(org.aspectj.lang.JoinPoint joinPoint) {

        // The checked id is resolved back to a button inside `onRadioChecked`.
        onRadioChecked(joinPoint.getTarget(), (RadioGroup) joinPoint.getArgs()[0], (int) joinPoint.getArgs()[1]);

    }

    /**
     * No target restriction, so any method with this name and signature is woven; the argument
     * check guards the cast.
     */
    @org.aspectj.lang.annotation.Before(value = "execution(void onStartTrackingTouch(android.widget.SeekBar)) ")
    public void onStartTrackingAdvice(org.aspectj.lang.JoinPoint joinPoint) {

        Object[] args = joinPoint.getArgs();

        if (args.length != 1 || !(args[0] instanceof SeekBar)) {

            return;
        }

        // Only records the starting progress; the event is sent when tracking stops.
        onSeekStart((SeekBar) joinPoint.getArgs()[0]);

    }


    /**
     * Pairs with `onStartTrackingAdvice`; `onSeekStop` only reports if the same `SeekBar` started
     * the drag.
     */
    @org.aspectj.lang.annotation.Before(value = "execution(void onStopTrackingTouch(android.widget.SeekBar))")
    public void onStopTrackingAdvice(org.aspectj.lang.JoinPoint joinPoint) {

        Object[] args = joinPoint.getArgs();
        if (args.length != 1 || !(args[0] instanceof SeekBar)) {

            return;
        }

        onSeekStop((SeekBar) joinPoint.getArgs()[0]);

    }

    /**
     * Gets a display name from the class's simple name. Anonymous classes have an empty simple
     * name, so the superclass's name is used, and "pop" if that is empty too. For example, an
     * anonymous subclass of `Dialog` yields "Dialog".
     */
    private String getPopName(Object o) {


        String s = o.getClass().getSimpleName();
        if (TextUtils.isEmpty(s)) {
            if (o.getClass().getSuperclass() != null) {

                s = o.getClass().getSuperclass().getSimpleName();
                if (TextUtils.isEmpty(s)) {

                    s = "pop";
                }
            } else {

                s = "pop";
            }
        }
        return s;

    }

    /**
     * Runs after `Dialog.show()` calls made outside the androidx fragment package; dialogs that a
     * `DialogFragment` shows itself are reported through `fragmentListener` instead.
     */
    @org.aspectj.lang.annotation.After(value = "call(public void show()) && target(android.app.Dialog) && !within(androidx.fragment..*)")
    public void onDialogShowAdvice(org.aspectj.lang.JoinPoint joinPoint) {


        // Logged at error level with the calling object and the dialog.
        TraceLog.error(TAG, " " + joinPoint.getThis() + "  " + joinPoint.getTarget());

        if (!(joinPoint.getTarget() instanceof Dialog)) return;


        Dialog dialog = (Dialog) joinPoint.getTarget();

        // A dialog without a window has no decor view to tag or measure, so nothing is reported.
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        View container = window.getDecorView();

        String popName = getPopName(dialog);

        if (container != null) {
            container.setTag(R.id.trace_id_key_pop_class_name, popName);
        }
        // The decor view is used as is, since it is already the window's root.
        postDialogExposure(dialog, container, popName);

    }

    /**
     * Only registers `fragmentListener` on the given manager; the exposure is posted later, when
     * `onFragmentActivityCreated` fires for the dialog fragment.
     */
    @org.aspectj.lang.annotation.After(value = "call(public void show(androidx.fragment.app.FragmentManager,String)) && target(androidx.fragment.app.DialogFragment)")
    public void onDialogFragmentShowAdvice(org.aspectj.lang.JoinPoint joinPoint) {

        TraceLog.error(TAG, " " + joinPoint.getThis() + "  " + joinPoint.getTarget());

        if (!(joinPoint.getTarget() instanceof DialogFragment)) return;

        // Registered with `recursive` false, so only fragments added directly to this manager
        // reach the callback.
        if (!(joinPoint.getArgs()[0] instanceof androidx.fragment.app.FragmentManager)) {
            return;
        }
        ((androidx.fragment.app.FragmentManager) joinPoint.getArgs()[0]).registerFragmentLifecycleCallbacks(fragmentListener, false);


    }

    /**
     * Same as `onDialogFragmentShowAdvice` for `showNow`.
     */
    @org.aspectj.lang.annotation.After(value = "call(public void showNow(androidx.fragment.app.FragmentManager,String)) && target(androidx.fragment.app.DialogFragment)")
    public void onDialogFragmentShowNowAdvice(org.aspectj.lang.JoinPoint joinPoint) {

        TraceLog.error(TAG, " " + joinPoint.getThis() + "  " + joinPoint.getTarget());

        if (!(joinPoint.getTarget() instanceof DialogFragment)) return;

        if (!(joinPoint.getArgs()[0] instanceof androidx.fragment.app.FragmentManager)) {
            return;
        }
        ((androidx.fragment.app.FragmentManager) joinPoint.getArgs()[0]).registerFragmentLifecycleCallbacks(fragmentListener, false);

    }

    /**
     * For `show(FragmentTransaction, String)` the manager is taken from the fragment itself; when
     * it is still null, no callback is registered and no exposure follows.
     */
    @org.aspectj.lang.annotation.After(value = "call(public int show(androidx.fragment.app.FragmentTransaction,String)) && target(androidx.fragment.app.DialogFragment)")
    public void onFragmentTransactionShowAdvice(org.aspectj.lang.JoinPoint joinPoint) {

        TraceLog.error(TAG, " " + joinPoint.getThis() + "  " + joinPoint.getTarget());

        if (!(joinPoint.getTarget() instanceof DialogFragment)) return;
        androidx.fragment.app.FragmentManager fm = ((DialogFragment) joinPoint.getTarget()).getFragmentManager();
        if (fm != null) {

            fm.registerFragmentLifecycleCallbacks(fragmentListener, false);

        }


    }

    /**
     * After `showAtLocation`, tags the content view's root with the popup's name and schedules the
     * exposure; the three `showAsDropDown` advices below do the same.
     */
    @org.aspectj.lang.annotation.After(value = "call(void showAtLocation(android.view.View,int,int,int)) && target(android.widget.PopupWindow)")
    public void onPopupShowAtLocationAdvice(org.aspectj.lang.JoinPoint joinPoint) {

        TraceLog.error(TAG, " " + joinPoint.getThis() + "  " + joinPoint.getTarget());

        if (!(joinPoint.getTarget() instanceof PopupWindow)) return;


        PopupWindow popupWindow = (PopupWindow) joinPoint.getTarget();

        // A popup without content view skips tagging, and `postDialogExposure` then returns at
        // once.
        View popupView = popupWindow.getContentView();
        String popName = getPopName(popupWindow);
        if (popupView != null) {
            popupView = popupView.getRootView();
            popupView.setTag(R.id.trace_id_key_pop_class_name, popName);
        }
        postDialogExposure(popupWindow, popupView, popName);

    }

    @org.aspectj.lang.annotation.After(value = "call(public void showAsDropDown(android.view.View,int,int)) && target(android.widget.PopupWindow)")
    public void onPopupShowAsDropDownAdvice(org.aspectj.lang.JoinPoint joinPoint) {

        TraceLog.error(TAG, " " + joinPoint.getThis() + "  " + joinPoint.getTarget());

        if (!(joinPoint.getTarget() instanceof PopupWindow)) return;


        PopupWindow popupWindow = (PopupWindow) joinPoint.getTarget();

        View popupView = popupWindow.getContentView();
        String popName = getPopName(popupWindow);
        if (popupView != null) {
            popupView = popupView.getRootView();
            popupView.setTag(R.id.trace_id_key_pop_class_name, popName);
        }
        postDialogExposure(popupWindow, popupView, popName);

    }

    @org.aspectj.lang.annotation.After(value = "call(public void showAsDropDown(android.view.View,int,int,int)) && target(android.widget.PopupWindow)")
    public void onPopupShowAsDropDownOffsetAdvice(org.aspectj.lang.JoinPoint joinPoint) {

        TraceLog.error(TAG, " " + joinPoint.getThis() + "  " + joinPoint.getTarget());

        if (!(joinPoint.getTarget() instanceof PopupWindow)) return;


        PopupWindow popupWindow = (PopupWindow) joinPoint.getTarget();

        View popupView = popupWindow.getContentView();
        String popName = getPopName(popupWindow);
        if (popupView != null) {
            popupView = popupView.getRootView();
            popupView.setTag(R.id.trace_id_key_pop_class_name, popName);
        }
        postDialogExposure(popupWindow, popupView, popName);
    }

    @org.aspectj.lang.annotation.After(value = "call(public void showAsDropDown(android.view.View)) && target(android.widget.PopupWindow)")
    public void onPopupShowAsDropDownAnchorAdvice(org.aspectj.lang.JoinPoint joinPoint) {

        TraceLog.error(TAG, " " + joinPoint.getThis() + "  " + joinPoint.getTarget());

        if (!(joinPoint.getTarget() instanceof PopupWindow)) return;


        PopupWindow popupWindow = (PopupWindow) joinPoint.getTarget();

        View popupView = popupWindow.getContentView();
        String popName = getPopName(popupWindow);
        if (popupView != null) {
            popupView = popupView.getRootView();
            popupView.setTag(R.id.trace_id_key_pop_class_name, popName);
        }
        postDialogExposure(popupWindow, popupView, popName);
    }


    /**
     * Records the click with the collector, then tracks it through `trackView`. Text equal to
     * `R.string.trace_txt_change`, or a change-button layout, schedules a re-trace of the parents
     * after 300 ms; a refresh radio re-traces the page root after 200 ms. The text check and the
     * layout check are independent, so a view can schedule the parent re-trace twice.
     */
    public static void onViewClicked(View v) {

        ClickEventCollector.getInstance().onClick(v);
        trackView(v, false);
        if (v instanceof TextView) {
            String title = v.getContext().getString(R.string.trace_txt_change);
            CharSequence s = ((TextView) v).getText();
            if (TextUtils.equals(s, title)) {
                ViewTraceDispatcher.traceViewParents(v, 300L);
            }
        }
        if (ViewTraceUtils.isChangeButtonLayout(v)) {
            ViewTraceDispatcher.traceViewParents(v, 300L);
        } else if (ViewTraceUtils.isRefreshRadio(v)) {

            View layout = ViewTraceUtils.findPageRootGroup(v);
            ViewTraceDispatcher.traceViewWithDelay(layout, 200L);
        }

    }

    /**
     * Long presses are tracked as plain clicks, subject to the same repeat-click filter.
     */
    public static void onViewLongClicked(View v) {
        ClickEventCollector.getInstance().recordLongPress(v);
        trackView(v, false);
    }

    /**
     * Only the clicked item view is tracked; position and id are not used here. When the item has
     * text of no interest, the top activity's whole decor view is re-traced after 200 ms with type
     * "0".
     */
    public static void onItemClicked(Object whatever, AdapterView parent, View view, int position, long id) {

        trackView(view, false);


        if (ViewTraceUtils.hasUninterestingText(view)) {

            Activity activity = AppInfo.getTopActivity();
            if (activity != null && activity.getWindow() != null) {

                View decorView = activity.getWindow().getDecorView();
                ViewTraceDispatcher.traceViewWithType(decorView, 200L, "0");
            }
        }


    }

    /**
     * Same handling as `onItemClicked`.
     */
    public static void onItemClickedRecord(Object whatever, AdapterView parent, View view, int position, long id) {

        onItemClicked(whatever, parent, view, position, id);


    }

    /**
     * Resolves the checked id to a button; when the group is cleared the id is -1, so no view is
     * found and nothing is tracked.
     */
    public static void onRadioChecked(Object whatever, RadioGroup group, int checkedId) {

        CompoundButton button = group.findViewById(checkedId);
        if (button != null) {

            trackCheckable(button, button.isChecked());
        }


    }

    public static void onCheckedChanged2(Object whatever, CompoundButton buttonView, boolean isChecked) {

        trackCheckable(buttonView, isChecked);


    }

    /**
     * Decides whether a checkable change is sent at once or held as `pendingClick`. An empty id
     * name or one of the listed live ids goes straight to the plain path. Any other id is held
     * when the button became unchecked, is not visible on screen, or has click listeners. For
     * example, a visible checkbox without a click listener that becomes checked is sent at once,
     * while the same box being unchecked is held.
     */
    private static void trackCheckable(CompoundButton buttonView, boolean isChecked) {


        if (buttonView == null) {
            return;
        }


        String viewIdName = ViewTraceUtils.getViewIdName(buttonView);
        if (!TextUtils.isEmpty(viewIdName)) {
            switch (viewIdName) {
                case LIVE_NOTIFY_FANS_BTN:
                case LIVE_SHARE_WECHAT_BTN:
                case LIVE_SHARE_WECHAT_CIRCLE_BTN:
                case LIVE_SHARE_WEIBO_BTN:
                case LIVE_SHARE_QQ_BTN:
                case LIVE_SHARE_QZONE_BTN:
                case LIVE_OTHER_SHARE_BTN:
                case LIVE_RG_SHARE_TYPE:

                    break;
                default:
                    if (buttonView != null
                            && (!isChecked || !buttonView.getGlobalVisibleRect(new Rect()) || buttonView.hasOnClickListeners())) {
                        trackView(buttonView, true);
                        return;
                    }
                    break;

            }
        }

        trackView(buttonView, false);

    }

    /**
     * Progress at drag start and stop; `trackView` copies both into the event's `SpecialProperty`
     * and clears them, and only does so when both are set.
     */
    static Integer dragStartValue = null;
    static Integer dragStopValue = null;

    /**
     * `SeekBar` whose drag is in progress, held weakly so a stop from another seek bar is not
     * paired with this start.
     */
    static WeakReference<SeekBar> seekBarRef = null;

    public static void onSeekStart(SeekBar seekBar) {

        dragStartValue = seekBar.getProgress();

        seekBarRef = new WeakReference<>(seekBar);

    }

    /**
     * Stops from a different seek bar, or a second stop, are ignored because the reference is
     * cleared after the first match.
     */
    public static void onSeekStop(SeekBar seekBar) {


        if (seekBarRef != null && seekBarRef.get() == seekBar) {

            dragStopValue = seekBar.getProgress();
            seekBarRef = null;

            trackView(seekBar, false);
        }


    }

    /**
     * Finds the view shown for `page` in a paged horizontal scroller. It descends through first
     * children until a group has more than `page` children. For example, with page 2, a wrapper
     * holding one child is skipped and a row of five items is chosen, giving item 2. If that item
     * has no click behavior, a breadth-first search tracks the first descendant that does.
     */
    public static void onScrollViewPaged(HorizontalScrollView hv, int page) {
        if (hv.getChildCount() == 0) {
            return;
        }

        View child = hv.getChildAt(0);
        if (!(child instanceof ViewGroup)) {
            return;
        }

        ViewGroup viewPage = (ViewGroup) child;

        while (viewPage != null && viewPage.getChildCount() > 0) {

            // This group has a child at index `page`, so it is the row of pages.
            if (viewPage.getChildCount() > page) {
                break;
            }

            if (viewPage.getChildAt(0) instanceof ViewGroup) {

                viewPage = (ViewGroup) viewPage.getChildAt(0);
            } else {

                // A leaf was reached before any group was wide enough, so there is no page to
                // track.
                viewPage = null;
                break;
            }
        }

        if (viewPage == null) {
            return;
        }

        View pageChild = viewPage.getChildAt(page);
        if (pageChild == null) {
            return;
        }

        if (ViewTraceUtils.hasClickBehavior(pageChild)) {
            trackView(pageChild, false);
        } else if (pageChild instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) pageChild;

            // Breadth-first search over the page's subtree, tracking only the first clickable view
            // found and then stopping.
            Queue<View> queue = new LinkedList<>();
            ViewTraceUtils.enqueueChildren(queue, group);
            while (true) {
                View view = queue.poll();
                if (view == null) {
                    break;
                }
                if (ViewTraceUtils.hasClickBehavior(view)) {
                    trackView(view, false);
                    break;
                }
                ViewTraceUtils.enqueueChildren(queue, view);
            }
        }

    }


    public static void onExpandableGroupClick(Object whatever, ExpandableListView parent, View view, int flatPosition, long id) {

    }

    public static void onExpandableChildClick(Object whatever, ExpandableListView parent, View view, int positionGroup, int positionItem, long id) {

    }

    public static void onRatingChanged(Object whatever, RatingBar ratingBar, float rating, boolean fromTouch) {

    }

    public static void onSeekProgressChanged(Object whatever, SeekBar seekBar) {

    }

    public static void onDialogClick(Object target, DialogInterface dialog, int which) {

    }

    /**
     * Tracks a page show only for a resumed fragment that is not hidden and whose ancestors are
     * all visible; `trackFragmentShown` also requires the user-visible hint.
     */
    public static void onFragmentResumed(Object target) {
        if (!(target instanceof Fragment)) {
            return;
        }

        Fragment fragment = (Fragment) target;
        if (fragment.isHidden()) {
            return;
        }
        if (!isParentChainVisible(fragment)) {
            return;
        }
        trackFragmentShown(fragment);
    }

    /**
     * Pauses scroll tracking for the fragment's page key. If the fragment currently counts as
     * visible, a page exit is recorded through `trackFragmentHidden`.
     */
    public static void onFragmentViewCreated(Object target) {
        if (!(target instanceof Fragment)) {
            return;
        }

        Fragment fragment = (Fragment) target;
        String pageType = ViewTraceUtils.describeObject(target);
        ScrollViewTracker.getInstance().pausePage(pageType);
        if (fragment.getUserVisibleHint() && !fragment.isHidden()) {
            trackFragmentHidden(fragment);
        }
    }

    /**
     * Visible means a page show attempt and not visible means a page exit.
     */
    public static void onFragmentVisibleChanged(Object target, boolean isVisibleToUser) {
        if (!(target instanceof Fragment)) {
            return;
        }
        Fragment fragment = (Fragment) target;
        if (isVisibleToUser) {
            trackFragmentShown(fragment);
        } else {
            trackFragmentHidden(fragment);
        }

    }

    /**
     * Same mapping as `onFragmentVisibleChanged`.
     */
    public static void onFragmentUserVisibleChanged(Object target, boolean isVisibleToUser) {
        if (!(target instanceof Fragment)) {
            return;
        }
        Fragment fragment = (Fragment) target;
        if (isVisibleToUser) {
            trackFragmentShown(fragment);
        } else {
            trackFragmentHidden(fragment);
        }
    }

    /**
     * Clears the source module kept under the class's canonical name and the show info kept under
     * the object's description key.
     */
    public static void onPageRemoved(Object object) {

        if (object != null) {
            Event.removeSrcModule(object.getClass().getCanonicalName());
            Event.removePageShowInfo(ViewTraceUtils.describeObject(object));
        }

    }

    /**
     * For fragments, also clears scroll tracking and pops the page key from `TraceSourceManager`.
     */
    public static void onPageDestroyed(Object object) {

        if (object != null) {
            Event.removeSrcModule(object.getClass().getCanonicalName());
            Event.removePageShowInfo(ViewTraceUtils.describeObject(object));


            if (object instanceof Fragment) {

                String pageKey = ViewTraceUtils.describeObject(object);
                ScrollViewTracker.getInstance().clearPage(pageKey);
                TraceSourceManager.popPageKey(pageKey);

            }
        }


    }

    /**
     * Like `onPageRemoved`, but also clears the page's scroll tracking for any object, not only
     * fragments.
     */
    public static void onPageStopped(Object object) {
        if (object != null) {
            Event.removeSrcModule(object.getClass().getCanonicalName());
            String pageKey = ViewTraceUtils.describeObject(object);
            Event.removePageShowInfo(pageKey);
            ScrollViewTracker.getInstance().clearPage(pageKey);
        }
    }

    /**
     * Every activity pause produces a page exit event.
     */
    public static void onActivityPaused(Activity activity) {

        createPageExitEvent(activity);
    }

    /**
     * In debug mode only the class name goes to the debug handler and no page-view event is built;
     * listeners are notified in both modes.
     */
    public static void onActivityResumed(Activity activity) {

        TraceApi api = TraceApi.getInstance();
        if (api != null && api.isInDebugMode()) {
            sendPageName(activity.getClass().getCanonicalName());
        } else {
            createPageView(activity);
        }


        notifyListeners(activity);

    }

    /**
     * Copies the current display metrics; a null context or null resources leave the previous
     * values in place.
     */
    public static void cacheScreenSize(Context context) {
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return;
        }
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

    }

    /**
     * Marks an inflated layout as a page root, which is the tag `findPageRootView` looks for. It
     * also stores the layout's resource entry name and the page's class name, plus the fragment
     * key for fragments (an empty string when that key is null). Nothing is tagged unless all
     * arguments are present and `layoutId` is positive.
     */
    public static void tagPageRoot(Object activity, Context context, View layout, int layoutId) {

        if (activity != null
                && context != null
                && layout != null
                && layoutId > 0) {

            String entryName = resolveEntryName(context, layoutId);
            layout.setTag(R.id.trace_record_layout_file_id, entryName);
            layout.setTag(R.id.trace_mark_view_is_page_root_view, true);
            layout.setTag(R.id.trace_record_page_class_current, activity.getClass().getCanonicalName());

            if (activity instanceof Fragment) {

                String fragmentKey = ViewTraceUtils.getFragmentKey((Fragment) activity);
                layout.setTag(R.id.trace_record_fragment_id, fragmentKey == null ? "" : fragmentKey);
            }
        }
    }

    /**
     * Empty or null titles are not stored.
     */
    public static void tagFragmentTitle(View layout, String title) {

        if (layout != null && !TextUtils.isEmpty(title)) {
            layout.setTag(R.id.trace_record_fragment_title, title == null ? "" : title);
        }
    }

    /**
     * Returns the resource entry name for the id, or an empty string if the lookup throws, for
     * example for an id unknown to these resources.
     */
    private static String resolveEntryName(Context context, int type) {
        try {
            Resources resources = context.getResources();
            return resources.getResourceEntryName(type);
        } catch (Exception e) {
            ViewTraceUtils.logError(e);

        }
        return "";
    }

    /**
     * Reports true before `TraceApi` is initialized, so early events are still produced and
     * buffered; after initialization it follows `isTracing`.
     */
    private static boolean isTrackingEnabled() {
        return !TraceApi.getInstance().isInitialized() || TraceApi.getInstance().isTracing();
    }

    /**
     * Sends a page-view event only for a fragment that is user-visible, resumed and has a visible
     * parent chain. In debug mode it only sends the class name.
     */
    private static void trackFragmentShown(Fragment fragment) {
        if (!isTrackingEnabled()) {
            return;
        }
        boolean shown = fragment.getUserVisibleHint() && fragment.isResumed();
        if (!shown) {
            return;
        }
        if (!isParentChainVisible(fragment)) {
            return;
        }


        TraceApi api = TraceApi.getInstance();
        if (api != null && api.isInDebugMode()) {
            sendPageName(fragment.getClass().getCanonicalName());
        } else {
            createPageView(fragment);
            // After the page event, the fragment's view tree is traced for element exposure.
            ViewTraceDispatcher.traceObject((Object) fragment);
        }


        notifyListeners(fragment);
    }

    /**
     * Reports the current server time and the object's class name to the network delegate, when
     * one is configured. Fragments also trigger action callback code 5.
     */
    private static void notifyListeners(Object object) {
        if (object == null) {
            return;
        }
        if (TraceApi.getInstance().getConfig() != null) {
            TraceHost host = TraceApi.getInstance().getConfig().getNetworkDelegate();
            if (host != null) {
                host.reportTiming(ServerTimeSync.currentTime(), object.getClass().getName());
            }
        }

        if (TraceApi.getInstance().getActionCallback() != null) {

            if (object instanceof Fragment) {

                TraceApi.getInstance().getActionCallback().onAction(5, object);
            }
        }
    }

    /**
     * Walks up the parent-fragment chain. Each ancestor must be added, not hidden, user-visible
     * and have a view whose visibility is `VISIBLE`. A top-level fragment has no parent and is
     * always accepted.
     */
    private static boolean isParentChainVisible(Fragment fragment) {
        Fragment parent = fragment.getParentFragment();
        while (parent != null) {

            boolean visible = parent.isAdded() && !parent.isHidden() && parent.getView() != null && parent.getView() != null
                    && parent.getView().getVisibility() == View.VISIBLE;
            if (!parent.isHidden()
                    && parent.getUserVisibleHint()
                    && visible) {


                parent = parent.getParentFragment();
                continue;
            }
            return false;
        }
        return true;
    }

    /**
     * Reports the page's exposure, pauses its scroll tracking, then sends the page exit event, in
     * that order.
     */
    private static void trackFragmentHidden(Fragment fragment) {
        if (!isTrackingEnabled()) {
            return;
        }
        String pageKey = ViewTraceUtils.describeObject(fragment);
        ViewTraceDispatcher.reportPageExposure(pageKey);
        ScrollViewTracker.getInstance().pausePage(pageKey);
        createPageExitEvent(fragment);
    }

    /**
     * Returns `v` or the nearest ancestor tagged by `tagPageRoot`; null if the top of the
     * hierarchy is reached without one.
     */
    private static View findPageRootView(View v) {
        if (v == null) {
            return null;
        }
        if (v.getTag(R.id.trace_mark_view_is_page_root_view) != null) {
            return v;
        }
        View view = v;
        while (view != null) {
            ViewGroup group;
            if (view.getParent() != null && view.getParent() instanceof ViewGroup) {

                group = (ViewGroup) view.getParent();
                view = group;
            } else {
                group = null;
                view = null;
            }
            if (view == null) {
                return null;
            }

            if (group.getTag(R.id.trace_mark_view_is_page_root_view) != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * Builds and sends a "pageview" event. Fragments are bound as shown and their old sources are
     * cleared under the returned key; bundle, key, title and data callback are taken from the
     * fragment and its view. Activities supply the decor view's root data callback and the intent
     * extras. Dispatch waits 100 ms.
     */
    private static void createPageView(@NonNull Object page) {

        View decorView = null;
        String pageKey = null;
        String pageName = page.getClass().getCanonicalName();
        Bundle bundle = null;
        String fragmentTitle = null;
        String fragmentKey = null;
        AutoTraceHelper.DataCallback pageDataCallback = null;
        TraceLog.debug(TAG, "createPageShow------- \npageName: " + pageName);
        if (page instanceof Fragment) {

            Fragment fragment = (Fragment) page;
            // This key is used only to reset and bind sources; the event itself is keyed by
            // `describeObject(page)`.
            pageKey = AutoTraceHelper.bindFragmentStatus(fragment, true);
            TraceSourceManager.removePageSources(pageKey);

            decorView = fragment.getView();

            TraceSourceManager.bindPageKey(decorView, pageKey);
            bundle = fragment.getArguments();
            AutoTraceHelper.bindFragmentBundle(fragment, bundle);

            fragmentKey = ViewTraceUtils.getFragmentKey(fragment);
            fragmentTitle = ViewTraceUtils.getFragmentTitle(decorView);

            pageDataCallback = ViewTraceUtils.getPageDataCallback(decorView);

        } else if (page instanceof Activity) {

            Activity activity = (Activity) page;
            Window window = activity.getWindow();

            View container = window.getDecorView();
            pageDataCallback = ViewTraceUtils.getRootPageDataCallback(container);

            Intent intent = activity.getIntent();
            if (intent != null) {
                bundle = intent.getExtras();
            }
            AutoTraceHelper.bindActivityBundle(activity, bundle);


        }

        Event event = null;
        String finalPageName = pageName;
        Bundle finalBundle = bundle;
        String finalFragmentTitle = fragmentTitle;
        AutoTraceHelper.DataCallback finalPageDataCallback = pageDataCallback;
        String eventPageKey = ViewTraceUtils.describeObject(page);
        String finalFragmentKey = fragmentKey;
        // `decorView` is only set for fragments, so for activities the special property stays
        // empty and sources are bound to a null view.
        SpecialProperty special = buildSpecialProperty(decorView);
        event = Event.createPageEvent(eventPageKey, bundle, finalPageName,
                fragmentTitle, finalFragmentKey, special,
                1, 0L, 0);
        event.setServiceId("pageview");
        TraceSourceManager.bindViewResource(decorView, event);

        // With no data available yet, the callback itself is attached so the data can be read
        // later; otherwise the data is attached directly.
        if (finalPageDataCallback != null) {

            Object data = finalPageDataCallback.getData2();
            if (data == null) {
                event.setDataProvider(finalPageDataCallback);
            } else {

                event.setPageAppendData(data);
            }
        }

        ViewTraceUtils.TraceRecord record = new ViewTraceUtils.TraceRecord(finalPageName, finalFragmentTitle, finalBundle, finalPageDataCallback);
        event.setWrapViewData(record);
        Event finalEvent = event;
        // The page object and record are held by the task until it runs 100 ms later.
        AppInfo.runDelayed(new Runnable() {

            @Override
            public void run() {

                EventDispatcher.dispatchPageRecord(record, "" + page.hashCode());
                PluginAgent.sendEvent(finalEvent);
            }
        }, 100L);

    }

    /**
     * Builds and sends a "pageExit" event at once. For fragments the status is bound as not shown
     * and the title is appended to the page name. Unlike `createPageView`, the data callback is
     * only used when it already returns data.
     */
    private static void createPageExitEvent(Object page) {
        if (page == null) {
            return;
        }
        String pageName = page.getClass().getCanonicalName();

        Bundle bundle = null;
        String fragmentTitle = null;
        AutoTraceHelper.DataCallback pageDataCallback = null;
        String fragmentKey = null;
        View decorView = null;
        if (page instanceof Fragment) {

            Fragment fragment = (Fragment) page;
            AutoTraceHelper.bindFragmentStatus(fragment, false);
            bundle = fragment.getArguments();

            fragmentKey = ViewTraceUtils.getFragmentKey(fragment);

            decorView = fragment.getView();

            fragmentTitle = ViewTraceUtils.getFragmentTitle(decorView);

            pageName = ViewTraceUtils.appendKeyPart(pageName, fragmentTitle);

            pageDataCallback = ViewTraceUtils.getPageDataCallback(decorView);

        }

        Event event = null;
        SpecialProperty special = buildSpecialProperty(decorView);
        String pageKey = ViewTraceUtils.describeObject(page);
        // The last argument is 1 here and 0 in `createPageView`; otherwise the event is built from
        // the same kinds of values.
        event = Event.createPageEvent(pageKey, bundle, pageName,
                fragmentTitle, fragmentKey, special,
                1, 0L, 1);
        event.setServiceId("pageExit");


        TraceSourceManager.bindViewResource(decorView, event);

        if (pageDataCallback != null) {

            Object data = pageDataCallback.getData2();
            if (data != null) {

                event.setPageAppendData(data);
            }
        }


        ViewTraceUtils.TraceRecord record = new ViewTraceUtils.TraceRecord(pageName, fragmentTitle, bundle, pageDataCallback);

        event.setWrapViewData(record);
        PluginAgent.sendEvent(event);

    }

    /**
     * Posts an exposure for a dialog, fragment dialog or popup to run 600 ms later on the
     * container's queue. A null container posts nothing.
     */
    private static void postDialogExposure(Object object, View container, String tagName) {

        if (container == null) {
            return;
        }
        container.postDelayed(new Runnable() {

            @Override
            public void run() {

                // The first element is read as the element id and the second as the exposure
                // payload.
                Object[] data = ViewTraceUtils.buildLayoutInfo(container, tagName);

                String elementId = (String) data[0];
                if (TextUtils.isEmpty(elementId)) {
                    return;
                }
                // Dialog exposure uses action code 4.
                PluginAgent.sendEvent(Event.createDialogExposureEvent(data[1], elementId, 4
                        , 0L));

            }
        }, 600L);

    }

    /**
     * Before initialization the event goes into the pending buffer. Because `isTrackingEnabled` is
     * true at that point, it is also queued right away if a handler already exists. After
     * initialization, buffered events are queued first, in insertion order, and the current event
     * follows them.
     */
    public static void sendEvent(Event event) {

        TraceApi api = TraceApi.getInstance();
        if (!api.isInitialized()) {

            cacheEvent(event);
        } else {
            // 初始化完成后先补发缓存的事件
            if (isTrackingEnabled()) {
                // Buffered events are queued only when a handler exists and tracking is on.
                if (api.getHandler() != null && PluginAgent.pendingEvents.size() > 0) {

                    for (int i = 0; i < PluginAgent.pendingEvents.size(); i++) {
                        Event e = PluginAgent.pendingEvents.get(i);

                        api.getHandler().sendMessage(api.getHandler()
                                .obtainMessage(TraceApi.MSG_HANDLE_EVENT, e));

                    }
                }
            }

            // The buffer is emptied whenever initialization is done, so buffered events are
            // discarded if tracing is off or there is no handler.
            pendingEvents.clear();
        }

        if (isTrackingEnabled()) {
            if (api.getHandler() != null) {

                api.getHandler().sendMessage(api.getHandler()
                        .obtainMessage(TraceApi.MSG_HANDLE_EVENT, event));

                // Copies the view's log tags into a new map and adds the step, view id and time
                // before recording.
                if (event.logTag != null) {
                    Map<String, Object> tags = new HashMap<>();
                    for (Map.Entry<String, String> entry : event.logTag.entrySet()) {
                        tags.put(entry.getKey(), entry.getValue());
                    }
                    tags.put("step", "sendEvent");
                    tags.put("viewId", event.getViewId());
                    tags.put("time", "" + ServerTimeSync.currentTime());
                    TraceApi.getInstance().recordEvent("clickEvent", "click", tags);
                }

            }
        }


    }

    /**
     * Keeps at most 500 buffered events; later ones are dropped until `sendEvent` empties the
     * buffer after initialization.
     */
    private static void cacheEvent(Event event) {
        if (pendingEvents.size() >= 500) {
            return;
        }
        pendingEvents.add(event);
    }

    /**
     * The limit is checked once before the whole list is added.
     */
    private static void cacheEvents(List<Event> events) {

        if (pendingEvents.size() >= 500) {
            return;
        }
        pendingEvents.addAll(events);
    }

    /**
     * Buffer shared by `cacheEvent`, `cacheEvents` and `sendEvent`.
     */
    private static List<Event> pendingEvents = new ArrayList<>();

    /**
     * Recreates the LRU if it is null, and replaces any earlier entry under the same key.
     */
    private static void putCache(String key, int index) {
        try {

            CacheEntry entry = new CacheEntry(key, index);
            if (entryCache == null) {
                entryCache = new LruCache<>(10);
            }

            entryCache.put(key, entry);
        } catch (Exception e) {
            ViewTraceUtils.logError(e);
        }
    }

    /**
     * True only when the key is present and its stored index equals `index`; lookup failures count
     * as not cached.
     */
    private static boolean isCached(String key, int index) {

        if (entryCache == null) {
            return false;
        }
        try {

            CacheEntry entry = entryCache.get(key);
            if (entry == null) {
                return false;
            }

            if (!entry.key.equals(key) || index != entry.index) {
                return false;
            }

            return true;
        } catch (Exception e) {
            ViewTraceUtils.logError(e);
        }
        return false;
    }

    private static void removeCache(String key) {

        if (entryCache == null) {
            return;
        }

        try {

            entryCache.remove(key);
        } catch (Exception e) {
            ViewTraceUtils.logError(e);
        }
    }


    /**
     * Entry kept in `entryCache`, storing its key, an index and the server time at creation.
     */
    private static class CacheEntry {

        public static final long TTL_MS = 1000L;

        public long createdAt;
        public String key;
        public int index;

        public CacheEntry(@NonNull String key, int index) {
            this.createdAt = ServerTimeSync.currentTime();
            this.key = key;
            this.index = index;
        }

    }

    /**
     * Climbs from `container` to the nearest `ViewPager` ancestor and stores its current item as a
     * string, for example "2". Only parents are tested, so `container` itself is never treated as
     * the pager; no pager or a null container leaves `vpIndex` unset.
     */
    private static SpecialProperty buildSpecialProperty(View container) {
        SpecialProperty special = new SpecialProperty();
        if (container == null) {
            return special;
        }

        View v = container;
        while (v != null && v.getParent() != null && v.getParent() instanceof ViewGroup) {

            if ((v.getParent()) instanceof ViewPager) {

                special.vpIndex = ((ViewPager) v.getParent()).getCurrentItem() + "";
                break;

            }
            v = (View) v.getParent();
        }
        return special;
    }

    /**
     * Sends the name to the debug handler as message 16; nothing happens without a debug handler.
     */
    private static void sendPageName(String activity) {

        TraceApi api = TraceApi.getInstance();
        if (api.getDebugHandler() != null) {

            api.getDebugHandler().sendMessage(api.getDebugHandler()
                    .obtainMessage(16, activity));
        }
    }

    /**
     * Event built on the checkable path, paired with a weak reference to its view so `trackEvent`
     * can match a later click on the same view.
     */
    private static class PendingViewEvent {

        WeakReference<View> viewRef;
        Event event;

        public PendingViewEvent(View v, Event event) {
            this.viewRef = new WeakReference<>(v);
            this.event = event;
        }
    }

    private static boolean isFragmentTrackingBlocked(android.app.Fragment fragment) {
        return true;
    }

    private static boolean isSupportFragmentTrackingBlocked(Fragment f) {
        return true;
    }

    /**
     * A view counts as a repeat when it is the last recorded view and at most 500 ms have passed.
     * A match clears the reference and does not update the time. So clicks on one view at 0, 300
     * and 600 ms give: recorded, repeat, recorded.
     */
    private static boolean isDuplicateClick(View v) {

        if (lastClickViewRef != null && lastClickViewRef.get() != null && lastClickViewRef.get() == v) {

            lastClickViewRef = null;
            long curTs = ServerTimeSync.currentTime();
            if (curTs - lastClickTime <= 500) {

                return true;
            }
        }
        lastClickViewRef = new WeakReference<>(v);
        lastClickTime = ServerTimeSync.currentTime();
        return false;
    }

    /**
     * Builds the trace record for a view and dispatches it, returning the record's page key, or
     * null on a repeat click or failure. Repeat filtering applies only to non-checkable calls.
     */
    private static String trackView(View view, boolean checkable) {
        if (view == null) {
            return null;
        }
        // 重复点击，忽略
        if (!checkable) {
            if (isDuplicateClick(view)) {
                return null;
            }
        }


            // When the view has log tags, the step name includes the current tracking state.
            Map<String, String> tags = ViewTraceUtils.getTraceLogTags(view);
            if (tags != null) {
                Map<String, Object> map = new HashMap<>();
                for (Map.Entry<String, String> entry : tags.entrySet()) {
                    map.put(entry.getKey(), entry.getValue());
                }
                map.put("step", "getId" + String.valueOf(isTrackingEnabled()));
                map.put("time", "" + ServerTimeSync.currentTime());
                TraceApi.getInstance().recordEvent("clickEvent", "click", map);
            }

        // Drag values are only attached to seek-bar events and only as a start and stop pair.
        SpecialProperty special = new SpecialProperty();
        if (view instanceof SeekBar) {
            if (dragStopValue != null && dragStartValue != null) {

                special.dragStartValue = dragStartValue + "";
                special.dragStopValue = dragStopValue + "";

                dragStartValue = null;
                dragStopValue = null;

            }
        }

        try {
            ViewTraceUtils.TraceRecord record = ViewTraceUtils.buildTraceData(view, ViewTraceUtils.getViewIdName(view), special);


            // Views inside a popup are sent as dialog clicks (action 3); all other views as plain
            // clicks (action 0).
            if (!record.isPopup) {
                trackEvent(view, record, special, 0, null, null, checkable);
            } else {

                trackEvent(view, record, special, 3, null, null, checkable);
            }
            return record.pageKey;
        } catch (Exception e) {
            ViewTraceUtils.logError(e);
        }

        return null;
    }

    public static void traceFragment(Fragment fragment) {
        ViewTraceDispatcher.traceObject(fragment);
    }

    /**
     * Builds the event for an action code: 0 is a click, 2 a scroll, 3 a dialog click and 7 a view
     * event without extra setup. Any other code returns null. Nothing is built while tracing is
     * off or no handler exists.
     */
    public static String trackEvent(View view, ViewTraceUtils.TraceRecord record,
                                    SpecialProperty special, int action, String fragmentFullKey, String scrollDirection, boolean checkable) {

        TraceApi api = TraceApi.getInstance();
        if (!api.isTracing() || api.getHandler() == null) {
            return null;
        }

        try {
            Object traceData = ViewTraceUtils.getTraceData(view);
            Event event = null;
            switch (action) {

                case 0:

                    // A held checkable event for this same view is merged into this click: the new
                    // event takes its client time and page data, and the slot is emptied.
                    if (pendingClick != null && pendingClick.viewRef.get() == view) {

                        event = Event.createViewEvent(pendingClick.event.getClientTime(), record.pageClassName,
                                record.pageKey, record.fragmentTitleKey, record.fragmentId, traceData, special,
                                action, 0L);

                        event.setPageDataObj(pendingClick.event.getPageDataObj());
                        event.setPageAppendData(pendingClick.event.getPageAppendData());
                        event.setCurrPage(pendingClick.event.getCurrPage());
                        event.setServiceId("click");

                        pendingClick = null;

                    } else {

                        // A client time of 0 is passed here, while the merged branch passes the
                        // held event's client time.
                        event = Event.createViewEvent(0L, record.pageClassName,
                                record.pageKey, record.fragmentTitleKey, record.fragmentId, traceData, special,
                                action, 0L);
                        event.setServiceId("click");
                        event.setWrapViewData(record);
                        if (record.pageDataCallback != null) {
                            Object data = record.pageDataCallback.getData2();
                            if (data != null) {

                                event.setPageAppendData(data);
                            }
                        }
                        // Only clicks that are not merged get their event sources bound to the
                        // view.
                        TraceSourceManager.bindEventSource(view, event, record.viewIdName);
                    }

                    // The view index is filled in on the trace handler's thread. This is posted
                    // before `sendEvent` queues the event on the same handler, so it runs first.
                    Handler handler = TraceApi.getInstance().getHandler();
                    if (handler != null) {

                        WeakReference<View> viewRef = new WeakReference<>(view);
                        Event finalEvent = event;
                        handler.post(new Runnable() {

                            @Override
                            public void run() {

                                if (viewRef != null && viewRef.get() != null) {

                                    finalEvent.addViewIndex(ViewTraceUtils.getViewIndex(viewRef.get()) + "");
                                }
                            }
                        });
                    }

                    break;
                // Action 7 gets no service id or view index here, only the shared setup below.
                case 7:

                    event = Event.createViewEvent(0L, record.pageClassName,
                            record.pageKey, record.fragmentTitleKey, record.fragmentId, traceData, special,
                            action, 0L);
                    break;
                // Scroll events carry the direction and get their view index the same deferred way
                // as clicks.
                case 2:

                    event = Event.createScrollEvent(record.pageClassName,
                            record.pageKey, record.fragmentTitleKey, record.fragmentId, scrollDirection, traceData, special,
                            action, 0L);
                    event.setServiceId("slipPage");
                    Handler traceHandler = TraceApi.getInstance().getHandler();
                    if (traceHandler != null) {

                        WeakReference<View> viewRef = new WeakReference<>(view);
                        Event finalEvent = event;
                        traceHandler.post(new Runnable() {

                            @Override
                            public void run() {

                                if (viewRef != null && viewRef.get() != null) {

                                    finalEvent.addViewIndex(ViewTraceUtils.getViewIndex(viewRef.get()) + "");
                                }
                            }
                        });
                    }

                    break;
                // Dialog clicks attach the record's extra data when present.
                case 3:

                    event = Event.createDialogTraceEvent(record.pageClassName, record.pageKey, traceData, special,
                            action, 0L);
                    event.setServiceId("dialogClick");
                    if (record.extraData != null) {
                        event.setDialogData(record.extraData);
                    }

                    break;
                default:
                    break;
            }

            // Reached for unknown action codes.
            if (event == null) {
                return null;
            }

            // Shared setup for every action: record, view path, heat-map description and, when
            // present, the view's log tags.
            event.setWrapViewData(record);
            event.setViewPath(record.viewPath);
            event.addHeatMapIndex(ViewTraceUtils.getViewDescription(view));
            if (ViewTraceUtils.getTraceLogTags(view) != null) {
                event.logTag = ViewTraceUtils.getTraceLogTags(view);
            }
            // 可选中控件的事件先暂存，等随后的点击事件合并
            if (checkable) {
                // A newer checkable event replaces any still-held one, even one for another view.
                pendingClick = new PendingViewEvent(view, event);

            } else {
                PluginAgent.sendEvent(event);
            }
            return record.pageKey;
        } catch (Exception e) {
            ViewTraceUtils.logError(e);
        }
        return null;
    }

    /**
     * Builds a scroll event without sending it. `fragmentFullKey` is passed where `trackEvent`
     * passes the page class name, and the view index is set synchronously. It returns null when
     * tracing is off, there is no handler, or building throws.
     */
    static Event buildScrollEvent(View view, ViewTraceUtils.TraceRecord record,
                                  SpecialProperty special, int action, String fragmentFullKey, String scrollDirection) {

        TraceApi api = TraceApi.getInstance();
        if (!api.isTracing() || api.getHandler() == null) {
            return null;
        }

        try {
            Object traceData = ViewTraceUtils.getTraceData(view);

            Event event = Event.createScrollEvent(fragmentFullKey,
                    record.pageKey, record.fragmentTitleKey, record.fragmentId, scrollDirection, traceData, special,
                    action, 0L);

            event.setWrapViewData(record);
            event.addViewIndex(ViewTraceUtils.getViewIndex(view) + "");

            event.setViewPath(record.viewPath);
            if (ViewTraceUtils.getTraceLogTags(view) != null) {
                event.logTag = ViewTraceUtils.getTraceLogTags(view);
            }
            return event;

        } catch (Exception e) {
            ViewTraceUtils.logError(e);
        }
        return null;
    }

    public static long nextClickId() {
        // Returns the current value and then increments it, so the first id is 0; the class lock
        // keeps concurrent callers from getting the same id.
        synchronized (PluginAgent.class) {
            return clickIdCounter++;
        }
    }

}
