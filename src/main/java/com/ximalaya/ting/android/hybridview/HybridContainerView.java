/*
 * Abstract frame view that acts as a hybrid page container by passing most requests to a host
 * handler given through attach. attach must run first: it stores the handler and holds the
 * fragment and its activity only through weak references, so the view does not keep them alive.
 * Navigation, script and loading calls go to the handler, and some of them run inside try blocks
 * that log failures and swallow them. getTipView builds a tip overlay and its delegate on first
 * use, and TipViewDelegate reads them through package-visible fields.
 */
package com.ximalaya.ting.android.hybridview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ximalaya.ting.android.hybridview.view.DefaultPageTipView;
import com.ximalaya.ting.android.hybridview.view.TipViewApi;
import com.ximalaya.ting.android.hybridview.view.TitleBarApi;

import java.lang.ref.WeakReference;
import java.util.Set;

public abstract class HybridContainerView extends FrameLayout implements HybridPageContainer {

    /**
     * These are weak references, so either can read null once the fragment or activity is
     * collected, and the getters below then return null.
     */
    private WeakReference<Fragment> fragmentRef;
    private WeakReference<FragmentActivity> activityRef;

    private FragmentUtils.HybridHost eventHandler;
    private TipViewApi tipViewDelegate;
    DefaultPageTipView tipView;
    /**
     * attach sets this to true and detach sets it to false; getActivityContext uses it to choose
     * between the attached activity and the view's own context.
     */
    private Boolean attached = false;

    public interface TipViewListener {
        void onTipReady(DefaultPageTipView tipView);

        void onTipShown(int code, DefaultPageTipView tipView);

        void onTipMessage(int code, String message, DefaultPageTipView tipView);

    }

    /**
     * TipViewDelegate reads this after the tip changes it reports; while it is null, nobody is
     * notified.
     */
    TipViewListener tipViewListener;

    public HybridContainerView(@NonNull Context context) {
        super(context);
    }

    public HybridContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HybridContainerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HybridContainerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Both arguments are required but the activity is not: a fragment with no activity yet leaves
     * activityRef null, and getAttachActivity asks the fragment again later.
     */
    public void attach(Fragment fragment, FragmentUtils.HybridHost handler) {
        if (handler == null || fragment == null) {
            throw new IllegalArgumentException();
        }
        fragmentRef = new WeakReference<Fragment>(fragment);
        final FragmentActivity fragmentActivity = fragment.getActivity();
        if (fragmentActivity != null) {
            activityRef = new WeakReference<FragmentActivity>(fragmentActivity);
        }
        this.eventHandler = handler;
        attached = true;
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * This clears only the flag; the references and the handler stay set, so the forwarding
     * methods still reach the handler.
     */
    public void detach() {
        attached = false;
    }

    @Override
    public final void addLifeCycleListener(LifecycleListener listener) {
        eventHandler.addLifeCycleListener(listener);
    }

    @Override
    public final void removeLifeCycleListener(LifecycleListener listener) {
        eventHandler.removeLifeCycleListener(listener);
    }

    @Override
    public void callJs(boolean notifyWeb, String event) {
        eventHandler.callJs(notifyWeb, event);
    }

    @Override
    public final void setTitleVisible(boolean visible) {
        eventHandler.setTitleVisible(visible);
    }

    @Override
    public View getContentView() {
        return eventHandler.getContentView();
    }

    @Override
    public final Set<LifecycleListener> getLifeCycleListeners() {
        return eventHandler.getLifeCycleListeners();
    }

    /**
     * The retry buttons call this after they hide the tip.
     */
    protected abstract void reload();

    @Override
    public void startActivityForResult(Intent intent, final ActionResultHandler handler) {
        try {
            eventHandler.startActivityForResult(intent, handler);
        } catch (Exception e) {
            Log.e(HybridView.TAG, "start new Page error!!!");
        }
    }

    /**
     * If the handler throws, the error is logged and a response with code -1 and a fixed message
     * is returned, so the caller never gets null from this path.
     */
    @Override
    public NativeResponse handleIntent(Intent intent) {
        try {
            return eventHandler.handleIntent(intent);
        } catch (Exception e) {
            Log.e(HybridView.TAG, "start Activity error!!!");
        }
        return NativeResponse.create(-1L, "cannot open page");
    }

    @Override
    public void loadUrl(String url) {
        try {
            eventHandler.loadUrl(url);
        } catch (Exception e) {
            Log.e(HybridView.TAG, "post message error!!!");
        }
    }

    @Override
    public final FragmentActivity getActivityContext() {
        // Before attach or after detach, the result is non-null only if the view's own context is
        // itself a FragmentActivity.
        if (attached) {
            return getAttachActivity();
        } else if (FragmentActivity.class.isInstance(getContext())) {
            return (FragmentActivity) getContext();
        }
        return null;
    }

    @Override
    public final TitleBarApi getTitleView() {
        if (eventHandler == null) {
            throw new IllegalStateException("attach ContainerEventHandler first!");
        }
        return eventHandler.getTitleView();
    }

    @Override
    public void finishPage() {
        if (eventHandler == null) {
            throw new IllegalStateException("attach ContainerEventHandler first!");
        }
        eventHandler.finish();
    }

    @Override
    public final boolean isAlive() {
        // Liveness depends only on the fragment, as judged by FragmentUtils.isFragmentActive,
        // which gets null once the weak reference has been cleared.
        Fragment fragment = getAttachFragment();
        return FragmentUtils.isFragmentActive(fragment);
    }

    /**
     * @return current attached activity
     */
    protected FragmentActivity getAttachActivity() {

        // The activity captured at attach comes first; if it was never captured or has been
        // collected, the fragment's current activity is used, and that may also be null.
        if (null != activityRef) {
            final FragmentActivity activity = activityRef.get();
            if (null != activity) {
                return activity;
            }
        }

        if (null != fragmentRef) {
            final Fragment fragment = fragmentRef.get();
            if (null != fragment) {
                return fragment.getActivity();
            }
        }

        return null;
    }

    /**
     * @return current attached fragment
     */
    @Override
    public final Fragment getAttachFragment() {
        if (null != fragmentRef) {
            final Fragment fragment = fragmentRef.get();
            if (null != fragment) {
                return fragment;
            }
        }
        return null;
    }

    protected final void setJsReady(boolean ready) {
        // Unlike getTitleView and finishPage, this does nothing before attach instead of throwing.
        if (eventHandler != null) {
            eventHandler.setJsReady(ready);
        }
    }

    @Override
    public TipViewApi getTipView() {
        // The first call creates the delegate, adds a full-size tip view on top of the existing
        // children and shows code 200 on it; later calls return the same delegate and leave the
        // view alone.
        if (tipViewDelegate == null) {
            tipViewDelegate = new TipViewDelegate(this);
            tipView = new DefaultPageTipView(getContext());
            addView(tipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            tipView.showTipWithCode(200);
        }
        return tipViewDelegate;
    }

    public void setTipViewListener(final TipViewListener tipViewListener) {
        this.tipViewListener = tipViewListener;
    }

}
